package app.arcamera

import android.graphics.Bitmap
import app.ar.AnchorPoses
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState

/**
 * The camera's pose and its image (turned upright) at the latest AR frame, on the render thread; the pose is in the
 * scan's space, that of the anchor made at the first capture. (The same function as in app/project/ui/ScanCaptureCoroutine.kt,
 * which stays out, on the anchor and converter names the AR screen has.)
 */
suspend fun captureFramePose(session: Session, activity: ScanArActivity): Pair<Pose, Bitmap> {
    val frame = session.update()
    val camera = frame.camera
    // Throws instead of returning a pose from an untracked camera; callers must handle it.
    if (camera.trackingState != TrackingState.TRACKING) {
        throw IllegalStateException("Not in tracking state")
    }
    val rendering = activity.rendering
    var anchorPoses = rendering.anchorOffset
    if (anchorPoses == null) {
        // Anchor the current camera pose as the reference for all following captures
        anchorPoses = AnchorPoses(session.createAnchor(camera.displayOrientedPose))
        rendering.anchorOffset?.anchor?.detach()
        rendering.anchorOffset = anchorPoses
    }
    // Correct the camera pose by how far the anchor has moved since it was created
    anchorPoses.worldPose = anchorPoses.anchor.pose.compose(anchorPoses.offset)
    anchorPoses.worldPoseInverse = anchorPoses.worldPose.inverse()
    // For pure translation: if the anchor moved from x=0 to x=0.1, the camera's x is reduced by
    // 0.1.
    val pose = anchorPoses.worldPoseInverse.compose(camera.displayOrientedPose)
    // use closes the camera image even if conversion throws.
    val bitmap = frame.acquireCameraImage().use { image ->
        val cameraBitmap = activity.lowResConverter.toBitmap(image)
        com.bumptech.glide.e_2.a(cameraBitmap, activity.cameraRotation, true)
    }
    return Pair(pose, bitmap)
}
