package app.project.ui

import android.graphics.Bitmap
import anchor.AnchorPoses
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import app.undo.GltfSceneCleaner
import gltfio.BoundingBoxFilter
import app.gltf2.GltfReader
import app.gltf2.GltfSceneCopier
import app.scan.ScanBaseActivity
import java.io.File

/**
 * Rewrites the file in place, then trims its scenes and hands it to the render context; returns
 * whatever that job yields.
 */
suspend fun loadScanCapture(file: File, bounds: BoundingBox, project: LocalProject, activity: ProjectDetailActivity, box: BoundingBox): Any? {
    val copier = GltfSceneCopier()
    val sceneIndex = copier.writeFileWithTemp(file, null, BoundingBoxFilter(bounds))
    val fileName = file.name
    val gltf = GltfReader(file).use { reader ->
        reader.readUri(fileName)
    }
    // With two or fewer scenes the file is left untouched.
    if (gltf.scenes.size > 2) {
        val cleaner = GltfSceneCleaner(project.tempDir)
        // Keep only the first scene and the scene that was selected by the bounding box
        val scenesToRemove = gltf.scenes.indices.filterNot { it == 0 || it == sceneIndex }
        // Input and output are the same file, so the filtered scenes replace the original on disk.
        cleaner.filterScenes(file, file, scenesToRemove, 1)
    }
    return activity.renderContext.executeWithJob(androidx.lifecycle.p0_2(activity, file, box, null, 26))
}

suspend fun saveCaptures(
    captures: List<Capture>,
    poses: List<Pose?>,
    alignedPoses: List<Pose?>,
    bitmaps: List<Bitmap?>,
    scanActivity: ScanBaseActivity
) {
    // Lists are matched by index, so poses, alignedPoses and bitmaps must be at least as long as
    // captures. Entries with no pose or no bitmap are skipped.
    captures.forEachIndexed { index, entry ->
        val pose = poses[index]
        if (pose != null) {
            // Without an aligned pose the raw pose is stored for both.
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
    // Throws instead of returning a pose from an untracked camera; callers must handle it.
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
    // For pure translation: if the anchor moved from x=0 to x=0.1, the camera's x is reduced by
    // 0.1.
    val pose = anchorPoses.inverseCorrection.compose(camera.displayOrientedPose)
    // use closes the camera image even if conversion throws.
    val bitmap = frame.acquireCameraImage().use { image ->
        val cameraBitmap = activity.arConverter.toBitmap(image)
        com.bumptech.glide.e_2.a(cameraBitmap, activity.rotation, true)
    }
    return Pair(pose, bitmap)
}
