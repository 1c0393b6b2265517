/*
 * Handles the user moving past analysis. A ready scan goes straight to bounding-box mode;
 * otherwise a dialog offers to process the project now or wait.
 */
package app.scan

import app.dialog.AwaitableDialog
import app.onboarding.getAnalytics
import app.project.ui.ProjectIdsInput
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.util.DialogClickListener
import com.evrivel.realityscan.util.analytics.AEvent

suspend fun ScanBaseActivity.skipAnalysing(project: LocalProject) {
    val state = scanState
    // Ready means a point cloud exists, no image uploads are pending, no alignment or align check
    // is running, and, when online, the session and instances are ready. Offline skips those last
    // two checks.
    if (state.hasPointCloud
        && state.imageUploadCount <= 0
        && !state.aligning
        && !state.inAlignCheck
        && (state.connection != Connection.Online || state.sessionReady && state.rcInstancesReady)
    ) {
        getAnalytics().submitEvent(AEvent.CropboxModeEnter(true, screenName))
        pushRenderMode(RenderMode.BoundingBox)
        return
    }

    val alertDialog = AwaitableDialog(this)
    val builder = alertDialog.builder
    builder.setTitle(R.string.scan_stillAnalysing_title)
    builder.setMessage(R.string.scan_stillAnalysing_message)
    val quantityText = resources.getQuantityText(R.plurals.action_processProject, 1)
    val processListener = DialogClickListener(alertDialog, 2)
    builder.setPositiveButton(quantityText, processListener)
    builder.setNegativeButton(R.string.action_wait, DialogClickListener(alertDialog, 0))

    // Only the button reporting -1 skips the analysis
    if (alertDialog.await() != -1) return

    // Pending project changes are flushed before processing launches.
    project.flushChanges()
    // The launch uses currentProject's id, not the parameter's, and is skipped when currentProject
    // is null. The analytics event is still sent.
    currentProject?.let { newProjectLauncher.launch(ProjectIdsInput(listOf(it.id))) }
    getAnalytics().submitEvent(AEvent.SkipAnalysing())
}
