/*
 * Exposes weighted download progress as a Flow: updateProgress feeds a CombinedApiProgress, whose
 * totals land in a channel that collectors read.
 */
package app.capture2

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.receiveAsFlow
import com.evrivel.realityscan.api.ApiAction

class ProgressCollector(ratios: IntArray) : Flow<ProgressUpdate>, AutoCloseable {
    /**
     * CONFLATED keeps only the newest total, so a slow collector skips intermediate values and
     * trySend never fails for lack of space.
     */
    private val channel = Channel<ProgressUpdate>(Channel.CONFLATED)
    private val combinedProgress = CombinedApiProgress(ApiAction.DownloadingSceneData, ratios) { update: ProgressUpdate -> channel.trySend(update) }

    override suspend fun collect(collector: FlowCollector<ProgressUpdate>) {
        // Repeated totals are dropped using ProgressUpdate equality.
        channel.receiveAsFlow().distinctUntilChanged().collect(collector)
    }

    override fun close() {
        channel.close()
    }

    fun updateProgress(dataId: Int, progress: Float) {
        combinedProgress.reportProgress(dataId, progress)
    }
}
