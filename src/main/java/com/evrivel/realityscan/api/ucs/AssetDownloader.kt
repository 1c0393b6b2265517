/*
 * Downloads one asset by HTTP GET into a destination file on the IO dispatcher and returns
 * downloadToFile's Long result; an IOException empties a partly written file and becomes an API
 * error.
 */
package com.evrivel.realityscan.api.ucs

import download.DownloadState
import http.HttpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

private open class AssetDownloader(
    private val asset: DownloadableAsset, private val downloadState: DownloadState,
    private val scope: CoroutineScope,
    private val fileName: String, private val sink: m.p2_2, private val destination: File
) {
    suspend fun download(): Long {
        try {
            val request = HttpRequest(
                url = asset.downloadUrl,
                method = "GET"
            )
            // The caller suspends until the blocking transfer on Dispatchers.IO finishes, and its
            // Long becomes download's result.
            return withContext(Dispatchers.IO) {
                downloadToFile(request, fileName, sink, destination, asset, downloadState)
            }
        } catch (e: IOException) {
            // Truncation happens only when downloadState.fileWritten is set; otherwise the
            // destination is left as it is.
            if (downloadState.fileWritten) {
                // Truncate the partially written file; a failure here is attached to the original error
                runCatching { FileOutputStream(destination).close() }
                    .exceptionOrNull()?.let { e.addSuppressed(it) }
            }
            // Only IOExceptions are wrapped here, with e as the cause; other exceptions pass
            // through unchanged.
            throw apiError("UcsProjectApi", "IO", "Can't download file $fileName", e)
        }
    }
}
