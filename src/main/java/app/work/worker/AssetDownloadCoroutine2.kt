package app.work.worker

import kotlinx.coroutines.CoroutineScope
import progress.ChildHelper
import java.io.File

/**
 * Resolves the asset called [assetName] and then streams it into [file]
 * inside a named task of [client].
 */
class AssetDownloadCoroutine2(
    private val client: ProjectApiClient,
    private val assetName: String,
    private val progress: ChildHelper,
    private val file: File
) {
    suspend fun invoke(scope: CoroutineScope): Any? {
        val state = ie.c0_2(0)
        val asset = client.getDownloadableAsset(assetName)
        // Slot 1 of the progress helper is marked complete once the asset is resolved, before
        // streaming starts.
        progress.reportProgress(1, 1.0f)
        // Each download runs as its own task named after the asset.
        return client.runTask(
            "download ${assetName}",
            AssetStreamCoroutine(asset, state, scope, assetName, progress, file)
        )
    }
}
