package app.arcamera

import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.async.m1_2

suspend fun clearCaptures(controller: AutoCaptureController) {
    val captureLock = controller.captureLock
    // The mutex keeps two clearers from each holding some permits while waiting forever for the
    // rest.
    captureLock.mutex.withLock {
        // Take every permit before clearing, then hand them all back.
        withContext(m1_2.e) {
            repeat(100) { captureLock.permits.acquire() }
        }
        try {
            controller.pendingCaptures.clear()
        } finally {
            repeat(100) { captureLock.permits.release() }
        }
    }
}
