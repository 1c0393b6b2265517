/*
 * Records AR scan captures. saveCaptures hands each capture that has both a pose and a bitmap to
 * the scan view model. captureFramePose pulls one ARCore frame and returns an anchor-corrected
 * camera pose with a converted bitmap. The view model's anchorPoses is shared state: it is created
 * on the first tracked frame and updated on each later call.
 */
package app.project.ui

import android.graphics.Bitmap
import anchor.AnchorPoses
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import app.scan.ScanBaseActivity

suspend fun saveCaptures(
    captures: List<Capture>,
    poses: List<Pose?>,
    alignedPoses: List<Pose?>,
    bitmaps: List<Bitmap?>,
    scanActivity: ScanBaseActivity
) {
    // All four lists are read by the same index, so poses, alignedPoses and bitmaps must each be
    // at least as long as captures.
    captures.forEachIndexed { index, entry ->
        val pose = poses[index]
        if (pose != null) {
            // A missing aligned pose falls back to the raw pose, while a capture with no pose or
            // no bitmap is skipped.
            val alignedPose = alignedPoses[index] ?: pose
            val bitmap = bitmaps[index]
            if (bitmap != null) {
                scanActivity.viewModel.addCapture(entry.capture.id, pose, alignedPose, bitmap, entry.alignStatus, false)
            }
        }
    }
}

suspend fun captureFramePose(session: Session, activity: ScanArActivity): Pair<Pose, Bitmap> {
    val frame = session.update()
    val camera = frame.camera
    // The call throws instead of returning a pose from an untracked camera, so callers must handle
    // this exception.
    if (camera.trackingState != TrackingState.TRACKING) {
        throw IllegalStateException("Not in tracking state")
    }
    var anchorPoses = activity.viewModel.anchorPoses
    if (anchorPoses == null) {
        // Anchor the current camera pose as the reference for all following captures
        val anchor = session.createAnchor(camera.displayOrientedPose)
        anchorPoses = AnchorPoses()
        anchorPoses.anchor = anchor
        anchorPoses.anchorPoseInverse = anchor.pose.inverse()
        anchorPoses.correction = Pose.IDENTITY
        anchorPoses.inverseCorrection = Pose.IDENTITY
        val viewModel = activity.viewModel
        val previous = viewModel.anchorPoses
        if (previous != null) {
            previous.anchor.detach()
        }
        viewModel.anchorPoses = anchorPoses
    }
    // Correct the camera pose by how far the anchor has moved since it was created
    anchorPoses.correction = anchorPoses.anchor.pose.compose(anchorPoses.anchorPoseInverse)
    anchorPoses.inverseCorrection = anchorPoses.correction.inverse()
    // Undoing that shift keeps each pose in the frame the anchor had when it was created.
    val pose = anchorPoses.inverseCorrection.compose(camera.displayOrientedPose)
    // use closes the camera image once the bitmap has been produced, even if conversion throws.
    val bitmap = frame.acquireCameraImage().use { image ->
        val cameraBitmap = activity.arConverter.toBitmap(image)
        com.bumptech.glide.e_2.a(cameraBitmap, activity.rotation, true)
    }
    return Pair(pose, bitmap)
}
