/*
 * Clears the controller's pending captures while holding its pose-cache mutex, and only after
 * taking 100 permits from its semaphore, so clearing waits until those permits are all free.
 */
package app.arcamera

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun clearCaptures(controller: AutoCaptureController) {
    val captureLock = controller.poseCacheMutex
    captureLock.mutex.withLock {
        // Take every permit before clearing, then hand them all back.
        var acquired = 0
        try {
            withContext(Dispatchers.IO) {
                repeat(100) { captureLock.semaphore.acquire(); acquired++ }
            }
            controller.pendingCaptures.clear()
        } finally {
            // Releases just the permits actually taken, so a cancellation partway through
            // acquiring does not hand back more permits than were held.
            repeat(acquired) { captureLock.semaphore.release() }
        }
    }
}
