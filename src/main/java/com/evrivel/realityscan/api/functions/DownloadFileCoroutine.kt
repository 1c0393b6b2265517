package com.evrivel.realityscan.api.functions

import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.measurement.k5_2
import download.DownloadSink
import http.HttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

/**
 * Returns the bytes written to targetFile; the connection is closed on every path.
 */
internal suspend fun downloadFile(
    connection: HttpRequest,
    targetFilename: String,
    progressListener: DownloadSink,
    targetFile: File,
    asset: DownloadableAsset,
    downloadStarted: Ref.BooleanRef
): Long {
    return connection.use { data ->
        withContext(Dispatchers.IO) {
            data.fetchResponse()
        }
        // Any status outside 200–299 throws before targetFile is opened or truncated.
        if (data.statusCode / 100 != 2) {
            throw ApiErrors.api(
                requestUrl = "UcsProjectApi",
                reason = "Can't download file ${targetFilename} (${data.statusCode} ${data.statusMessage})",
                errorCode = "HTTP:${data.statusCode}"
            )
        }
        progressListener.onDownloadProgress(2, 1.0f)
        k5_2.a(data, true, DownloadContinuation(progressListener, 0))
        val fileStream = FileOutputStream(targetFile)
        val totalBytes = fileStream.use { stream ->
            downloadStarted.element = true
            withContext(Dispatchers.IO) {
                data.copyTo(stream)
            }
        }.toLong()
        progressListener.onDownloadProgress(3, 1.0f)
        val expectedSize = asset.assetInfo.blobInfo.fileSizeBytes
        val expectedMd5 = asset.assetInfo.blobInfo.md5
        e4_2.a(targetFile, totalBytes, expectedSize, expectedMd5)
        totalBytes
    }
}
