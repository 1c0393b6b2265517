package com.evrivel.realityscan.project.data

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.minutes

class HandlerHolder internal constructor(
    private val worker: ProjectUploadWorker
) {
    /** Suspends until the worker resumes the continuation it was handed. */
    suspend fun startEventsMonitor() {
        suspendCancellableCoroutine<Unit> { worker.resultCallback = it }
    }

    /** Waits for the worker's continuation for at most 30 minutes. */
    suspend fun stopEventsMonitor() {
        withTimeout(30.minutes) {
            startEventsMonitor()
        }
    }

    suspend fun progressEventHandler() {
        worker.handlePogressEvent(worker.project, cancel = false)
    }

    suspend fun cancelEventHandler() {
        worker.handlePogressEvent(worker.project, cancel = true)
    }
}
