/*
 * Runs UCS transfer steps as coroutines: an asset upload that runs alongside render-thread work,
 * parallel scene downloads, and a blob stream upload whose failing HTTP status becomes an
 * exception through UcsApiHelper. Progress is reported through indexed ProgressTracker slots.
 */
package com.evrivel.realityscan.api.functions

import app.capture2.ActionResult
import app.capture2.ApiFile
import com.evrivel.realityscan.api.ApiAction
import com.google.android.gms.internal.measurement.k5_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import progress.ProgressTracker
import sk.turn.http.Http
import java.io.Closeable
import java.io.File
import java.io.InputStream

internal suspend fun CoroutineScope.uploadAssetBlob(
    data: ApiFile,
    metadata: MetaData,
    ucsSession: RcSessionState,
    progress: ProgressTracker,
    target: RcTarget,
    state: ProjectApiClient,
) {
    // UNDISPATCHED runs the render-thread call on this thread up to its first suspension, so it
    // starts before the submission below is sent.
    val uploadFile = async(start = CoroutineStart.UNDISPATCHED) { state.runOnRenderThread(target, data) }

    val blobSb = BlobInfo(
        data.id,
        "application/octet-stream",
        data.hash,
        data.length,
    )

    val assetInfo = AssetInfo(
        blobSb,
        data.name,
        metadata,
    )

    val submitRequest = SubmitAssetRequest(assetInfo)
    submitRequest.send(ucsSession, ProjectApiClient.timeout)
    // Slot 0 completes when the submission returns, and slot 1 completes after the render-thread
    // job finishes.
    progress.update(0, 1.0f)

    uploadFile.await()
    progress.update(1, 1.0f)
}

internal suspend fun CoroutineScope.downloadSceneData(
    extraFile: File?,
    state: ProjectApiClient,
    firstFile: File,
    listener: ((Float) -> Unit)?,
    secondFile: File,
) {
    val firstDownload = async { state.downloadFile(firstFile, listener) }
    val secondDownload = async { state.downloadFile(secondFile, listener) }
    // The extra file is optional and only downloaded when present
    val extraDownload = if (extraFile != null) {
        async { state.downloadFile(extraFile, listener) }
    } else {
        null
    }

    firstDownload.join()
    secondDownload.await()
    extraDownload?.await()

    state.notifyResult(ActionResult(ApiAction.DownloadingSceneData, true))
}

internal suspend fun CoroutineScope.uploadFileStream(
    client: Http,
    response: CreateBlobResponse,
    source: () -> Closeable,
    stream: ProgressTracker,
    displayName: String
) {
    // use closes the Http client at the end, even when the status check below throws.
    client.use {
        for ((k, v) in response.uploadHeaders) {
            client.addHeader(k, v)
        }
        k5_2.a(client, true) { value: Float -> stream.update(0, value) }

        source().use {
            // The source must yield an InputStream or the cast throws, and use closes the stream
            // once sending ends.
            client.setData(it as InputStream, true)
            // send blocks, so it runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                client.send()
            }
        }

        // Detaches the listener set above before slots 1 and 2 are marked complete, so the tracker
        // needs at least three slots.
        client.progressListener = null
        stream.update(1, 1f)
        stream.update(2, 1f)

        val code = client.getResponseCode()
        // Integer division keeps the status class: 204 / 100 = 2 passes, while 426 / 100 = 4
        // throws, and createException maps "HTTP:426" to UpgradeRequiredException.
        if (code / 100 != 2) {
            throw UcsApiHelper.createException(
                TAG, "HTTP:$code",
                "Can't upload file $displayName (${client.getResponseCode()} ${client.getResponseMessage()})"
            )
        }
    }
}

private const val TAG = "UcsProjectApi"
