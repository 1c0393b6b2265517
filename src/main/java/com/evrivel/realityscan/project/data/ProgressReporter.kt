/*
 * Collects download progress values and stores each one as the project's DownloadingState, then
 * flushes it. Each value goes to the worker as either foreground-notification progress or plain
 * progress. The one-second delay keeps emit suspended, which throttles the upstream flow.
 */
package com.evrivel.realityscan.project.data

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Duration.Companion.seconds

class ProgressReporter(
    private val project: LocalProject,
    private val foreground: Boolean,
    private val worker: ProjectDownloadWorker
) : FlowCollector<Float> {

    suspend fun reportProgress(progress: Float) {
        project.localState = DownloadingState(progress)
        // The state is flushed before the worker is notified, so it is saved first.
        project.flushChanges()
        if (foreground) {
            worker.setForegroundWithProgress(progress)
        } else {
            worker.setProgress(progress)
        }

        // Throttle the progress updates
        delay(1.seconds)
    }

    override suspend fun emit(value: Float) = reportProgress(value)
}
