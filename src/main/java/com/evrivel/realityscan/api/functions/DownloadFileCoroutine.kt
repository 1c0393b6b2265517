/*
 * Sends an HTTP download request, rejects non-2xx responses and streams the body into the target
 * file while updating progress stages 2 and 3. It returns the bytes written, after passing that
 * count, the expected size and the MD5 to a final check. The connection is closed however the
 * block exits.
 */
package com.evrivel.realityscan.api.functions

import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.measurement.k5_2
import progress.ProgressTracker
import sk.turn.http.Http as HttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

internal suspend fun downloadFile(
    connection: HttpRequest,
    targetFilename: String,
    progressListener: ProgressTracker,
    targetFile: File,
    asset: DownloadableAsset,
    downloadStarted: Ref.BooleanRef
): Long {
    return connection.use { data ->
        withContext(Dispatchers.IO) {
            data.send()
        }
        // Integer division keeps the hundreds digit, so 204 passes while 302 or 404 throw.
        if (data.getResponseCode() / 100 != 2) {
            throw UcsApiHelper.createException("UcsProjectApi", "HTTP:${data.getResponseCode()}",
                "Can't download file ${targetFilename} (${data.getResponseCode()} ${data.getResponseMessage()})")
        }
        progressListener.update(2, 1.0f)
        k5_2.a(data, false) { progressListener.update(3, it) }
        val fileStream = FileOutputStream(targetFile)
        val totalBytes = fileStream.use { stream ->
            downloadStarted.element = true
            withContext(Dispatchers.IO) {
                data.transfer(data.getResponseStream(), stream, asset.assetInfo.blobInfo.fileSizeBytes)
            }
        }.toLong()
        progressListener.update(3, 1.0f)
        val expectedSize = asset.assetInfo.blobInfo.fileSizeBytes
        val expectedMd5 = asset.assetInfo.blobInfo.md5
        e4_2.a(targetFile, totalBytes, expectedSize, expectedMd5)
        totalBytes
    }
}
