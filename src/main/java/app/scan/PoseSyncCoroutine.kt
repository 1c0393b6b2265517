package app.scan

import com.evrivel.realityscan.api.functions.UcsTaskCoroutine
import com.evrivel.realityscan.project.data.BoundingBoxChanged
import com.evrivel.realityscan.project.data.CaptureAdded
import com.evrivel.realityscan.project.data.ProjectDataSource
import app.util.ThreadPoseUtils
import app.ui.ScanCoroutine

internal suspend fun ScanBaseActivity.PoseStart(projectData: ProjectDataSource)
{
    // Throws ClassCastException unless projectData is a CaptureAdded.
    val captureData = projectData as CaptureAdded
    val capture = captureData.capture

    // With no alignment or no pose, nothing is scheduled.
    val calibration = capture.resolveAlignment() ?: return
    val normalizedPose = ThreadPoseUtils.toPose(calibration) ?: return
    renderContext.executeWithJob(UcsTaskCoroutine(this, projectData, normalizedPose, null, 5))
}

internal suspend fun ScanBaseActivity.ScanStart(projectData: ProjectDataSource)
{
    renderContext.executeWithJob(ScanCoroutine(this, projectData, null, 14))
}

internal suspend fun ScanBaseActivity.BoundsChanged(projectData: ProjectDataSource)
{
    // Throws ClassCastException unless projectData is a BoundingBoxChanged.
    val boundingBoxChangedData = projectData as BoundingBoxChanged

    val boundingBox = boundingBoxChangedData.boundingBox

    updateBoundingBox(boundingBox)
}
