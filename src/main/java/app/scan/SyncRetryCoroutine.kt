/*
 * Alignment retry helpers. retryAlignment rechecks the need after 100 ms and 500 ms before
 * aligning, then clears extraCondition.
 */
package app.scan

import app.async.delay
import com.evrivel.realityscan.project.data.CaptureAlign

private suspend fun AlignHelper.retryAlignment() {
    delay(100L)
    if (!needsAlignment()) return
    delay(500L)
    if (!needsAlignment()) return
    alignCaptures()
    extraCondition = false
}

/**
 * Restarts when extraCondition is set, or when any synced capture has no attempted alignment.
 */
private suspend fun AlignHelper.restartIfSynced() {
    if (extraCondition) {
        restart()
    } else if (project.findFirstCapture().asReversed()
            .any { it.capture.synced && it.alignStatus == CaptureAlign.NotAttempted }
    ) {
        restart()
    }
}
