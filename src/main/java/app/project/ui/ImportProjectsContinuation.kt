/*
 * Fills the process screen's project list from the given ids, dropping any id that matches no
 * stored project, and finishes the screen when none is left. When exactly one project remains, its
 * name, capture count, first captures and finalisation settings are copied into the screen's
 * shared grid state and capture adapter. With several projects, only the count is set.
 */
package app.project.ui

import app.onboarding.getProjectManager
import androidx.appcompat.app.AlertDialog
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectProcessActivity
import com.evrivel.realityscan.project.data.CompleteState
import kotlin.math.min

class ImportProjectsContinuation(
    private val processActivity: ProjectProcessActivity,
    private val projectIds: List<String?>
) {
    suspend fun invoke() {
        val projectList                    = processActivity.projectList
        val data: FinalisationSettings = processActivity.gridState

        // The list is cleared first so that a repeated call replaces the earlier projects instead
        // of appending to them.
        projectList.clear()
        // mapNotNull keeps the ids' order and skips ids the project manager cannot find.
        val destination     = projectIds.mapNotNull { element ->
            processActivity.getProjectManager().findProjectById(element!!)
        }

        projectList.addAll(destination)

        // This checks projectList, so if every id is unknown the screen finishes instead of
        // staying open with a count of 0.
        if (projectList.isEmpty()) {
            processActivity.finish()
            return
        }

        data.projectCount = projectList.size

        if (projectList.size == 1) {
            val ctx = projectList.first()
            data.name = ctx.name ?: ""
            data.imageCount = ctx.captureCount.get()

            val list1 = ctx.getCaptureList()
            val adapter = processActivity.binding.recyclerView.adapter as CaptureTileAdapter
            adapter.setItems(
                list1.subList(0, min(list1.size, data.imageColumnCount))
            )

            adapter.notifyDataSetChanged()
            // These finalisation settings are copied only for a single project; several projects
            // leave the grid state's earlier values.
            data.meshResolution = ctx.finalisationParams.meshResolution
            data.meshFiltering = ctx.finalisationParams.meshFiltering
            data.textureResolution = ctx.finalisationParams.textureRes
            data.waterTightMesh = ctx.finalisationParams.waterTightMesh
        }

        // Warn before processing overwrites existing results.
        if (projectList.any { it.remoteState == CompleteState || it.modelFile.exists() }) {
            val dialog = AlertDialog.Builder(processActivity)
            dialog.setTitle(R.string.scan_process_overwriteTitle)
            dialog.setMessage(R.string.scan_process_overwriteMessage)
            dialog.setPositiveButton(R.string.general_ok, null)
            dialog.show()
        }
    }
}
