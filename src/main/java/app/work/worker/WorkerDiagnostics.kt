/*
 * Formats a list of work specs into a tab-separated diagnostics table with one header line and one
 * row per spec; an empty list yields the header only.
 */
package app.work.worker

import app.work.x_2
import app.onboarding.m0_2
import n8.o_2
import u4.j_2
import u4.m_2
import u4.r_2
import u4.y_2

object WorkerDiagnostics {
    val TAG: String = x_2.e("DiagnosticsWrkr")

    fun buildDiagnostics(workNames: m_2, workTags: y_2, systemIds: j_2, list: List<r_2>): String {
        val sb = StringBuilder("\n Id \t Class Name\t Job Id\t State\t Unique Name\t Tags\t")
        for (workSpec in list) {
            val generationalId = n8.y_2.a(workSpec)
            val str = workSpec.a
            val systemIdInfo = systemIds.a(generationalId)
            // A spec with no system id info gets a null job id, which prints as the text null in
            // its row.
            val jobId: Int? = systemIdInfo?.c
            val strings = (o_2.b(workNames.a, true, false, m0_2(str, 6)) as List<*>).joinToString(",")
            val strings2 = (o_2.b(workTags.a, true, false, m0_2(str, 19)) as List<*>).joinToString(",")
            // Each row starts on a new line and ends with a tab, and each value after the first is
            // led by a tab and a space.
            sb.append(
                "\n" + str + "\t " + workSpec.c +
                    "\t " + jobId +
                    "\t " + workSpec.b.name +
                    "\t " + strings +
                    "\t " + strings2 +
                    '\t'
            )
        }
        return sb.toString()
    }
}
