/*
 * Dispatches the scan screen's coroutine tasks by number, and several branches run others by
 * building a new ScanLifecycleTask. Branch 1 launches 4 separately in lifecycleScope, 3 runs 2
 * inside renderContext.executeWithJob, and 8 runs 7 under a five-second timeout. Branch 4 may
 * suspend on a dialog before it opens the project for processing, and branch 7 polls until the
 * counted captures catch up with the photos.
 */
package app.scan

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.dialog.AwaitableDialog
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.util.DialogClickListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import app.project.ui.ProjectIdsInput
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/** Runs one of the scan screen's coroutine tasks, selected by [branch]. */
class ScanLifecycleTask(
    private val scanActivity: ScanBaseActivity,
    private val branch: Int,
) {

    /**
     * Any branch value outside 0..8 falls to the else case, which runs updateBoundingBoxShape
     * on the render context.
     */
    suspend fun execute() {
        when (branch) {
            0 -> {
                if (!scanActivity.checkLogin()) return
                // The delay is cancellable, so if the calling scope ends during these three
                // seconds the manager is never started.
                delay(3.seconds)
                // The upload manager connects the session when it isn't running yet and the network may be used.
                scanActivity.uploadManager?.let { manager ->
                    if (!manager.isRunning && scanActivity.scanState.connection == Connection.Online) manager.start()
                }
            }
            1 -> {
                // When bounds aren't visible the branch stops; otherwise it leaves bounding-box
                // mode before the processing check.
                if (!scanActivity.checkBoundsVisible(false)) return
                if (scanActivity.scanState.mode === RenderMode.BoundingBox) {
                    scanActivity.popRenderMode()
                }
                // Branch 4 is launched rather than awaited, so this branch returns before any
                // dialog there is answered.
                scanActivity.lifecycleScope.launch {
                    ScanLifecycleTask(scanActivity, branch = 4).execute()
                }
            }
            2 -> scanActivity.rendering.gizmoRenderer.loadCube(scanActivity)
            3 -> scanActivity.renderContext.executeWithJob {
                ScanLifecycleTask(scanActivity, branch = 2).execute()
            }
            4 -> {
                val state = scanActivity.scanState
                // The dialog appears when unaligned captures exceed a fifth of the photos: 100
                // photos with 21 unaligned shows it, 20 unaligned does not, and 0 photos never
                // does.
                if (state.captureModeAllowed &&
                    state.unalignedCaptures.toFloat() > 0.2f * state.photoCount.toFloat()
                ) {
                    val dialog = AwaitableDialog(scanActivity)
                    dialog.builder.setTitle(R.string.scan_unconnected_title)
                    dialog.builder.setMessage(scanActivity.getString(R.string.scan_unconnected_message, 20))
                    dialog.builder.setPositiveButton(
                        R.string.scan_unconnected_processAnyway,
                        DialogClickListener(dialog, 1),
                    )
                    dialog.builder.setNegativeButton(
                        R.string.scan_unconnected_continueCapturing,
                        DialogClickListener(dialog, 0),
                    )
                    val result = dialog.await()
                    // Processing goes ahead only when the awaited result equals
                    // DialogInterface.BUTTON_POSITIVE; null or any other value returns here.
                    if (result == null) return
                    if (result != DialogInterface.BUTTON_POSITIVE) return
                }
                // With no current project nothing is launched; otherwise the launcher gets a
                // one-id list.
                scanActivity.currentProject?.let { project ->
                    scanActivity.newProjectLauncher.launch(ProjectIdsInput(listOf(project.id)))
                }
            }
            5 -> scanActivity.renderContext.executeWithJob {
                scanActivity.rendering.updateCamera()
            }
            // The returned visibility is ignored here.
            6 -> scanActivity.checkBoundsVisible(true)
            7 -> {
                val state = scanActivity.scanState
                // Polls every 100 ms while more photos exist than counted captures: 12 photos
                // against 10 counted keeps waiting until the count reaches 12. It returns at once
                // when they are equal, and it has no limit of its own.
                while (state.photoCount > state.projectCapturesCount) {
                    delay(100.milliseconds)
                }
            }
            // If branch 7 hasn't finished within five seconds, withTimeout cancels it and throws
            // TimeoutCancellationException to the caller.
            8 -> withTimeout(5.seconds) {
                ScanLifecycleTask(scanActivity, branch = 7).execute()
            }
            else -> scanActivity.renderContext.executeWithJob {
                scanActivity.updateBoundingBoxShape()
            }
        }
    }
}
