package app.scan

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import app.capture2.ActionResult
import app.capture2.ProjectApi
import app.onboarding.getPrefs
import app.ui.toSnapshotData
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.functions.ProjectApiClient
import com.evrivel.realityscan.project.data.BoundingBoxChanged
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.project.data.CapturesChanged
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectAction
import com.evrivel.realityscan.project.data.PointCloudUpdate
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.project.data.getDefaultBoundingBoxWithIO
import com.evrivel.realityscan.project.data.getPointCloudSize
import com.evrivel.realityscan.project.data.moveCameras
import com.evrivel.realityscan.project.data.importPointCloud
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Decides from project events whether captures need aligning, and starts alignment on the
 * session's sync scope.
 */
internal class AlignHelper(
    private val context: Context,
    val project: LocalProject,
    val projectApi: ProjectApi,
    private val state: CaptureViewModel,
    private val scope: LifecycleCoroutineScope,
    private val extraCondition: (Int, Boolean) -> Boolean,
) {

    var job: Job? = null
    private var subscription: DisposableHandle? = null
    private var captureRemoved = false
    /** The captures of the alignment sent last; they count as attempted once it ends. */
    private var alignedCaptures: List<Capture> = emptyList()

    /** The session's results (registered while the scan screen lives). */
    fun onApiResult(event: ActionResult) = handleEvent(event)

    /** Captures whose sync or alignment state changed may make an alignment due. */
    fun onLocalProjectAction(project: LocalProject, action: LocalProjectAction) {
        if (action is CapturesChanged) restart()
    }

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
                    // inAlignCheck stays true while alignment runs and is cleared by its result (a
                    // result of Aligning is always its end).
                    state.inAlignCheck = false
                    project.setCapturesAlignAttempted(alignedCaptures, true)
                    if (event.success) {
                        state.alignProgress = 0
                        // The alignment lasts until its scene data is in the project (rounds share .scene); the next
                        // check follows.
                        try {
                            downloadSceneData()
                        } finally {
                            state.aligning = false
                        }
                        restart()
                    } else {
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
        // A check that started no alignment ends the check.
        subscription = job?.invokeOnCompletion { if (!state.aligning) state.inAlignCheck = false }
    }

    /**
     * Brings the aligned scene (point cloud, cameras and, without a manual box, the automatic box) into the project;
     * the session reports DownloadingSceneData when all have come.
     */
    private suspend fun downloadSceneData() {
        val api = projectApi as ProjectApiClient
        // Not in the project's temp folder, which every save empties.
        val dir = File(project.directory, ".scene").apply { mkdirs() }
        val pointCloud = File(dir, project.pointCloudFile.name)
        val cameras = File(dir, project.sfmFile.name)
        val autoBox = if (project.hasManualBox()) null else File(dir, project.autoBoxFile.name)
        try {
            api.downloadSceneData(pointCloud, cameras, autoBox)
        } catch (e: Exception) {
            Log.w("AlignHelper", "Scene data download failed", e)
            return
        }
        withContext(Dispatchers.IO) {
            project.moveCameras(cameras)
            project.importPointCloud(pointCloud)
            if (autoBox != null) autoBox.copyTo(project.autoBoxFile, overwrite = true)
            dir.deleteRecursively()
        }
        project.notifyListeners(PointCloudUpdate(withContext(Dispatchers.IO) { project.getPointCloudSize() }))
        if (autoBox != null) {
            project.autoBox = null
            getDefaultBoundingBoxWithIO(project)?.let { project.notifyListeners(BoundingBoxChanged(it, false, false)) }
        }
    }

    private suspend fun alignCaptures() {
        Log.i("AlignHelper", "Starting align")
        val captures = project.getCaptureList()
            .asSequence()
            .filter { it.capture.synced }
            .toList()
        // A mask is used when there is no manual box, or when neither a thumbnail cache nor a
        // point cloud file exists.
        val useMask = !project.hasManualBox() || (project.thumbnailCache == null && !project.pointCloudFile.exists())
        // AR captures keep their scale, so the rescale steps are left out (noRescale).
        val removeIntersection = project.creator == ProjectCreator.ArMode
        val isHighQuality = context.getPrefs().featureDetectionQualityHigh
        val api = projectApi as ProjectApiClient
        alignedCaptures = captures
        // With no syncScope, nothing is launched and no progress is reported. The launch goes into syncScope, not
        // this helper's scope, so cancelling job in restart() does not stop an alignment already started.
        api.align(captures.map { it.toSnapshotData() }, isHighQuality, removeIntersection, useMask)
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
