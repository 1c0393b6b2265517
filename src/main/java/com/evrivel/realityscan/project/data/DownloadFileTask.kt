/*
 * Downloads one asset through the app's UcsApi into the given file, then logs its name, formatted
 * size and destination. Each progress update is tagged with this task's id, so one shared reporter
 * can follow several downloads at once.
 */
package com.evrivel.realityscan.project.data

import android.text.format.Formatter
import android.util.Log
import app.onboarding.getApi
import app.capture2.CombinedApiProgress
import app.capture2.ApiFile
import com.evrivel.realityscan.api.functions.UcsApi
import java.io.File

internal class DownloadFileTask(
    private val worker: ProjectDownloadWorker,
    private val file: ApiFile,
    private val outputFile: File,
    private val onDownloaded: CombinedApiProgress,
    private val id: Int,
) {
    suspend fun invoke(): Int {
        with(worker) {
            val api = applicationContext.getApi() as UcsApi
            // The callback runs for each progress update the API reports. The id tells the
            // combined progress which task the update belongs to.
            api.downloadAsset(file, outputFile) { onDownloaded.reportProgress(this@DownloadFileTask.id, it) }
            val info = "File ${file.name} (${
                Formatter.formatShortFileSize(
                    applicationContext,
                    outputFile.length()
                )
            }) downloaded to $outputFile"
            // This returns the result of Log.i, which is the number of bytes written to the log
            // and not a download status.
            return Log.i("ProjectDownloadWorker", info)
        }
    }
}
