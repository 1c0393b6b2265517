/*
 * Starts the asset download as an async child of the caller's scope before the download request is
 * sent, so the download is under way before the target is asked for the file; the awaited child's
 * value is returned.
 */
package app.work.worker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import progress.ChildHelper
import java.io.File
import java.util.EnumSet

/**
 * Starts downloading [messageName] into [file], asks the target to send it and
 * returns the download's result.
 */
class RequestDownloadCoroutine(
    private val callback: (ChildHelper) -> Unit,
    private val client: ProjectApiClient,
    private val target: RcTarget,
    private val messageName: String,
    private val tag: String,
    private val file: File
) {

    suspend operator fun invoke(scope: CoroutineScope): Any? {
        // The weights are 2, 2, 1 and 5; step 0 is marked done here after the message is sent, and
        // step 1 is marked done by the asset lookup.
        var localProgress = ChildHelper(intArrayOf(2, 2, 1, 5), callback)
        var deferred = scope.async { AssetDownloadCoroutine2(client, messageName, localProgress, file).invoke(this) }

        var tags = EnumSet.noneOf(Tag::class.java)
        var downloadTags = RcDownloadTags(tags, tag)
        var request = RcMessageDownloadRequest(messageName, downloadTags)

        client.sendMessage(target, request, true)
        localProgress.reportProgress(0, 1.0f)
        return deferred.await()
    }
}
