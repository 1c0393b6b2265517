/*
 * Suspend helpers for frame handling: one passes a pose to the controller and then pauses 50 ms;
 * the other waits up to 200 ms for the AR frame with a timestamp and processes it with the depth
 * image.
 */
package app.arcamera

import android.media.Image
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.google.ar.core.Pose
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

suspend fun updatePoseAfterDelay(
    controller: AutoCaptureController,
    timestamp: Long,
    pose: Pose
) {
    controller.updatePose(timestamp, pose)
    delay(50.milliseconds)
}
suspend fun processFrameAfterDelay(
    activity: ScanArActivity,
    timestamp: Long,
    depthImage: Image
) {
    val capture = activity.awaitArFrame(timestamp, 200.milliseconds)
    // On null, processCapture is skipped and this helper does nothing with depthImage.
    if (capture != null) {
        activity.processCapture(capture, depthImage)
    }
}
