/*
 * Performs one action on a ScanArActivity for a capture id, chosen by kind. Kinds 0 and 2 remove
 * it from rendering, 1 marks it as looked at, and the rest report whether rendering has it.
 */
package app.arcamera

import com.evrivel.realityscan.scan.ar.ScanArActivity

suspend fun CaptureIdCoroutine(activity: ScanArActivity, captureId: String?, kind: Int): Any {
    return when (kind) {
        // Every kind except 1 needs a non-null id, or the !! throws.
        0 -> Unit.also { activity.rendering.removeCaptures(listOf(captureId!!)) }
        1 -> Unit.also {
            with(activity) {
                viewState.lookingAtCaptureId = captureId
            }
        }
        2 -> Unit.also { activity.rendering.removeCaptures(listOf(captureId!!)) }
        3 -> activity.rendering.hasCapture(captureId!!)
        else -> activity.rendering.hasCapture(captureId!!)
    }
}
