/*
 * Uploads a local file in two steps: a create-blob request on the client's channel returns an
 * upload URL, and a PUT to that URL then streams the file on the IO dispatcher. The returned
 * ApiFile pairs the local path with the new blob id.
 */
package app.work.worker

import app.capture2.ApiFile
import http.HttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import progress.ChildHelper
import java.io.IOException

/**
 * Creates a blob for [filePath] and uploads the file to the upload URL of the
 * created blob.
 */
class UploadBlobCoroutine(
    private val client: ProjectApiClient,
    private val callback: (ChildHelper) -> Unit,
    private val blobName: String,
    private val blobSize: Long,
    private val filePath: String,
    private val cancelCheck: () -> Unit
) {
    suspend operator fun invoke(): ApiFile {
        val channel = client.channel()
        // The weights 2, 13 and 5 split the progress; step 0 completes once the create-blob
        // response arrives, and the helper is then passed on to the upload task.
        val progress = ChildHelper(intArrayOf(2, 13, 5), callback)
        val blob = BlobInfo(
              null
            , "application/octet-stream"
            , blobName
            , blobSize)
        val request = CreateBlobRequest(blob)
        val response = request.send(channel)
        progress.reportProgress(0, 1.0f)

        try {
            val uploadUrl = response.uploadUrl

            val httpReq = HttpRequest(uploadUrl, "PUT")
            val dispatched = Dispatchers.IO

            withContext(dispatched) {
                UcsTaskCoroutine2(
                    httpReq,
                    null,
                    response,
                    cancelCheck,
                    progress,
                    filePath).invoke(this)
            }
        } catch (ioe: IOException) {
            // Only an IOException is wrapped with the path; other failures, cancellation included,
            // pass through unchanged.
            throw ucsError("UcsProjectApi", "IO", "Can't upload file $filePath", ioe)
        }

        // A missing blob id becomes an empty string.
        return ApiFile(
            filePath,
            response.blobInfo.blobId ?: "",
            blobName,
            blobSize)
    }
}
