package app.scan

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import app.capture2.ActionResult
import app.capture2.ProgressUpdate
import app.capture2.ProjectApi
import app.onboarding.getPrefs
import app.ui.ProjectSyncCallback
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.functions.AlignProjectCoroutine
import com.evrivel.realityscan.api.functions.ApiSessionState
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectActionDispatcher
import com.evrivel.realityscan.project.data.ProjectCreator
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Decides from project events whether captures need aligning, and starts alignment on the
 * session's sync scope.
 */
internal class AlignHelper(
    private val context: Context,
    private val project: LocalProject,
    private val projectApi: ProjectApi,
    private val state: CaptureViewModel,
    private val scope: LifecycleCoroutineScope,
    private val extraCondition: ProjectActionDispatcher,
) {

    var job: Job? = null
    private var subscription: DisposableHandle? = null
    private var captureRemoved = false

    fun handleEvent(event: ActionResult) {
        when (event.action) {
            // Only a successful removal counts. It sets captureRemoved, which makes needsAlignment
            // skip its point-cloud check.
            ApiAction.RemoveCapture -> {
                if (event.success) {
                    captureRemoved = true
                    restart();
                }
            }
            ApiAction.UploadingCapture -> restart()
            ApiAction.DownloadingSceneData -> {
                scope.launch {
                    state.inAlignCheck = true
                    if (needsAlignment()) {
                        alignCaptures()
                    }
                }
            }
            ApiAction.Aligning -> {
                scope.launch {
                    // inAlignCheck stays true while alignment runs and is cleared only by the
                    // completion event.
                    state.inAlignCheck = event.isCompleted
                    if (event.success) {
                        val point = state.currentCapture
                        point?.alignAttempted = true
                        state.alignmentProgress = 0f
                    } else if (event.isCompleted) {
                        // The error state is shown only when no other process is running.
                        // alignFailed is set either way.
                        if (!state.isRunningProcess) {
                            state.scanState = ScanProcessState.ERROR
                        }
                        state.currentCapture?.alignAttempted = true
                        state.alignFailed = true
                    }
                }
            }
            ApiAction.RcInstanceReady -> {
                if (event.success) {
                    // Ready events for other instances are ignored.
                    if (event.id == projectApi.rcInstanceId) {
                        restart()
                    }
                }
            }
            else -> {}
        }
    }

    fun restart() {
        // The old completion handle is disposed before cancelling, so the cancelled job's callback
        // never runs.
        subscription?.dispose()
        job?.cancel(null)
        state.inAlignCheck = true
        job = scope.launch {
            if (needsAlignment()) {
                alignCaptures()
            }
        }
        subscription = job?.invokeOnCompletion(ProjectSyncCallback(25, this))
    }

    private suspend fun alignCaptures() {
        Log.i("AlignHelper", "Starting align")
        val captureIds = project.getCaptureList()
            .asSequence()
            .filter { it.capture.synced }
            .map(Capture::id)
            .toList()
        // A mask is used when there is no manual box, or when neither a thumbnail cache nor a
        // point cloud file exists.
        val useMask = !project.hasManualBox() || (project.thumbnailCache == null && !project.pointCloudFile.exists())
        val removeIntersection = project.getCreator() == ProjectCreator.ArMode
        val isHighQuality = context.getPrefs().featureDetectionQualityHigh
        val api = projectApi as ApiSessionState
        api.apply {
            // With no syncScope, nothing is launched and no progress is reported.
            syncScope?.let { scope ->
                notifyProgress(
                    ProgressUpdate(
                        ApiAction.Aligning,
                        progress = 0f,
                        message = null,
                    )
                )
                // The launch goes into syncScope, not this helper's scope, so cancelling job in
                // restart() does not stop an alignment already started.
                scope.launch {
                    AlignProjectCoroutine(
                        this@apply,
                        captureIds,
                        isHighQuality,
                        removeIntersection,
                        useMask
                    ).invoke()
                }
            }
        }
    }

    /**
     * Requires canAlign and no alignment in progress. extraCondition receives the number of synced
     * captures not yet attempted.
     */
    private suspend fun needsAlignment(): Boolean {
        val data = project.getCaptureList()
        if (projectApi.canAlign && !state.aligning) {
            var newCaptureCount = 0
            data.forEach {
                if (it.capture.synced && !it.capture.alignAttempted) {
                    newCaptureCount++
                }
            }
            if (extraCondition.invoke(newCaptureCount, captureRemoved)) {
                if (data.isNotEmpty()) {
                    // At least 20 synced captures are required before aligning
                    var syncedCount = 0
                    // any() stops at the 20th synced capture. For example, 30 captures with 20
                    // synced passes, and 19 synced fails.
                    if (data.any { it.capture.synced && ++syncedCount >= 20 }) {
                        if (!captureRemoved) {
                            // With a point cloud or a failed alignment, aligning again needs a
                            // synced capture whose status is NotAttempted. Otherwise 20 synced
                            // captures are enough.
                            if (state.hasPointCloud || state.alignFailed) {
                                if (data.isNotEmpty()) {
                                    // This returns on the first match, so the scan direction does
                                    // not change the result.
                                    for (i in data.lastIndex downTo 0) {
                                        val value = data[i]
                                        if (value.capture.synced && value.alignStatus == CaptureAlign.NotAttempted) {
                                            return true
                                        }
                                    }
                                }
                                return false
                            }
                        }
                        return true
                    }
                }
            }
        }
        return false
    }
}
