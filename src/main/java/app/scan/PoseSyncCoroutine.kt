/*
 * Handlers on ScanBaseActivity that each cast a ProjectDataSource event to one concrete type and
 * pass the result to rendering or the bounding box. Each assumes the caller sends the matching
 * type, since any other type throws ClassCastException at the cast.
 */
package app.scan

import com.evrivel.realityscan.project.data.BoundingBoxChanged
import com.evrivel.realityscan.project.data.CaptureAdded
import com.evrivel.realityscan.project.data.ProjectDataSource
import app.util.ThreadPoseUtils.toPose
import com.evrivel.realityscan.project.data.PointCloudUpdate

internal suspend fun ScanBaseActivity.PoseStart(projectData: ProjectDataSource)
{
    val captureData = projectData as CaptureAdded
    val capture = captureData.capture

    // A capture with no alignment, or whose alignment yields no pose, is skipped without any
    // update.
    val calibration = capture.resolveAlignment() ?: return
    val normalizedPose = calibration.toPose() ?: return
    // The capture's frame moves to its stored pose (UcsTaskCoroutine case 5).
    renderContext.executeWithJob { rendering.updateCapturePose(capture.capture.id, normalizedPose, null) }
}

internal suspend fun ScanBaseActivity.ScanStart(projectData: ProjectDataSource)
{
    // The new point cloud is drawn (ScanCoroutine case 14).
    val pointCloud = (projectData as PointCloudUpdate).pointCloud
    // The flag is set before the render job, so a null cloud clears it, and null is still passed
    // to update.
    scanState.hasPointCloud = pointCloud != null
    renderContext.executeWithJob { rendering.pointCloudRenderer.update(pointCloud) }
}

internal suspend fun ScanBaseActivity.BoundsChanged(projectData: ProjectDataSource)
{
    val boundingBoxChangedData = projectData as BoundingBoxChanged

    val boundingBox = boundingBoxChangedData.boundingBox

    // A null bounding box leaves the current one unchanged.
    boundingBox?.let { updateBoundingBox(it) }
}
