package com.evrivel.realityscan.project.data

import android.text.format.Formatter
import android.util.Log
import apiaccess.getApi
import app.capture2.ApiFile
import com.evrivel.realityscan.api.functions.UcsApi
import java.io.File
import m.p2_2
import progress.ProgressListener

internal class DownloadFileTask(
    private val worker: ProjectDownloadWorker,
    private val file: ApiFile,
    private val outputFile: File,
    private val onDownloaded: p2_2,
    private val id: Int,
) {
    suspend fun invoke(): Int {
        with(worker) {
            val api = applicationContext.getApi() as UcsApi
            val listener = ProgressListener(onDownloaded, id, 3)
            api.downloadAsset(file, outputFile, listener)
            val info = "File ${file.name} (${
                Formatter.formatShortFileSize(
                    applicationContext,
                    outputFile.length()
                )
            }) downloaded to $outputFile"
            return Log.d("ProjectDownloadWorker", info)
        }
    }
}
