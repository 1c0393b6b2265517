/*
 * A callable bound to one ProjectDetailActivity and one fixed branch number, which picks the
 * action it runs on that activity. The actions rebuild the info panel text and buttons from the
 * current page, restore bounds, move or refresh the camera and grid, start or cancel background
 * jobs, send analytics events, and set up or end a mesh-tool undo session. Most branches read and
 * write the activity's shared state object and its job fields (downloadJob, loadJob, syncJob,
 * ratingJob). Those branches usually cancel the old job and launch the new one in lifecycleScope,
 * so the latest request replaces the earlier one. Because the class is a () -> Unit, it can be
 * stored as a button callback, as the ShareFailed retry button does with branch 9.
 */
package app.project.ui

import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.R
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.onboarding.getAnalytics
import app.ui.getStateText
import app.ui.toViewAction
import com.evrivel.realityscan.glutil.modelLoader
import app.undo.UndoManager

/**
 * Branches 0 to 17 each choose one action. Any other value, negatives included, falls to the else
 * branch, which resets the mesh tool and replaces or ends the undo session. The activity is held
 * for the life of the instance, so a stored callback keeps it reachable.
 */
class ProjectDetailStateAction(val activity: ProjectDetailActivity,
                               val branch: Int) : () -> Unit {
    override fun invoke() {
       when (branch) {
            0 -> {
                activity.updateDataUsageState()
            }
            1 -> {
                // Worked out fresh on each call from the current camera's type, not toggled: the
                // arrows are shown exactly when getCamera2() is an OrthoCamera.
                activity.apply { state.showGizmoArrows = rendering.getCamera2() is OrthoCamera }
            }
            2 -> {
                activity.apply {
                    lifecycleScope.launch {
                        // The bounds are read into a local first and cleared only after
                        // executeWithJob has been asked to write them into rendering. A second
                        // call then finds null and does nothing, so the saved bounds are restored
                        // at most once.
                        val b = originalBounds
                        if (b != null) {
                            renderContext.executeWithJob { rendering.boundingBox = b }
                            originalBounds = null
                        }
                    }
                }
            }
            3 -> {
                activity.apply {
                    // The total number of sync steps. Uploading shows step 1 of 3, Processing 2 of
                    // 3 and Downloading 3 of 3, all formatted through projectDetail_step.
                    val syncStep = 3
                    val page = state.page
                    // Empty and Ready clear every info field. infoProgress is -1 on every page
                    // that has no progress figure, while the progress pages fall back to 0 when
                    // progress is null.
                    if (page == ProjectDetailState.Page.Empty || page == ProjectDetailState.Page.Ready) {
                        state.infoTip = false
                        state.infoImage = 0
                        state.infoStep = null
                        state.infoTitle = null
                        state.infoSubtitle = null
                        state.infoNote = null
                        state.infoProgress = -1
                        state.infoButton = null
                        state.infoButton2 = null
                    } else {
                        // The inner when lists Empty and Ready again as Unit so it covers every
                        // page. Every other branch writes all nine info fields, so nothing from
                        // the previously shown page survives a page change.
                        when (page) {
                            is ProjectDetailState.Page.Uploading -> {
                                state.infoTip = true
                                state.infoImage = 0
                                state.infoStep = getString(R.string.projectDetail_step, 1, syncStep)
                                state.infoTitle = state.projectState?.getStateText(this, false)
                                // A null progress means the upload has not started, so the queued
                                // description is shown in place of the uploading one.
                                state.infoSubtitle =
                                        getString(if (page.progress != null) R.string.projectDetail_uploading_desc else R.string.projectDetail_queued_desc)
                                state.infoNote = getString(R.string.projectDetail_uploading_note)
                                // Fractional progress is scaled to a 0 to 1000 integer and
                                // truncated. For example, 0.4567 becomes 456 and null becomes 0.
                                state.infoProgress = page.progress?.times(1000)?.toInt() ?: 0
                                state.infoButton = null
                                state.infoButton2 = null
                            }
                            is ProjectDetailState.Page.Processing -> {
                                state.infoTip = true
                                state.infoImage = 0
                                state.infoStep = getString(R.string.projectDetail_step, 2, syncStep)
                                state.infoTitle = state.projectState?.getStateText(this, false)
                                state.infoSubtitle = getString(R.string.projectDetail_progress_desc)
                                state.infoNote = getString(R.string.projectDetail_process_note)
                                // Uses the same 0 to 1000 scaling as the upload page. Unlike the
                                // upload and download pages, the subtitle here does not depend on
                                // whether progress is null.
                                state.infoProgress = page.progress?.times(1000)?.toInt() ?: 0
                                state.infoButton = null
                                state.infoButton2 = null
                            }
                            is ProjectDetailState.Page.Downloading -> {
                                // Downloading is the one progress page with infoTip false;
                                // Uploading and Processing set it true.
                                state.infoTip = false
                                state.infoImage = 0
                                state.infoStep = getString(R.string.projectDetail_step, syncStep, syncStep)
                                state.infoTitle = state.projectState?.getStateText(this, false)
                                state.infoSubtitle =
                                        getString(if (page.progress != null) R.string.projectDetail_downloading_desc else R.string.projectDetail_downloadQueued_desc)
                                state.infoNote = getString(R.string.projectDetail_download_note)
                                state.infoProgress = page.progress?.times(1000)?.toInt() ?: 0
                                state.infoButton = null
                                state.infoButton2 = null
                            }
                            ProjectDetailState.Page.DownloadReady -> {
                                state.infoTip = false
                                state.infoImage = 0
                                state.infoStep = null
                                state.infoTitle = state.projectState?.getStateText(this, false)
                                state.infoSubtitle = null
                                state.infoNote = null
                                state.infoProgress = -1
                                // Each button is a label paired with a callback. Here the callback
                                // is a bound reference to the activity's own method, so tapping it
                                // calls onDownload on this activity.
                                state.infoButton = getString(R.string.projectDetail_download_button) to ::onDownload
                                state.infoButton2 = null
                            }
                            ProjectDetailState.Page.DownloadError -> {
                                state.infoTip = false
                                state.infoImage = 0
                                state.infoStep = null
                                state.infoTitle = state.projectState?.getStateText(this, false)
                                state.infoSubtitle = getString(R.string.projectDetail_failed_desc)
                                state.infoNote = null
                                state.infoProgress = -1
                                // A failed download is retried through the same onDownload used by
                                // the DownloadReady button.
                                state.infoButton = getString(R.string.projectDetail_failed_tryAgain) to ::onDownload
                                state.infoButton2 = null
                            }
                            ProjectDetailState.Page.ShareFailed -> {
                                state.infoTip = false
                                state.infoImage = 0
                                state.infoStep = null
                                state.infoTitle = state.projectState?.getStateText(this, false)
                                state.infoSubtitle = getString(R.string.projectDetail_failed_desc)
                                state.infoNote = null
                                state.infoProgress = -1
                                // The retry is a new branch 9 action on the same activity. At tap
                                // time it opens the project in the browser when localProject has
                                // no exportLink, and otherwise shares the project.
                                state.infoButton = getString(R.string.projectDetail_failed_tryAgain) to
                                        ProjectDetailStateAction(this, 9)
                                state.infoButton2 = getString(R.string.general_ok) to ::onConfirmShareFailed
                            }
                            ProjectDetailState.Page.ProcessError -> {
                                state.infoTip = false
                                state.infoImage = 0
                                state.infoStep = null
                                state.infoTitle = state.projectState?.getStateText(this, false)
                                state.infoSubtitle = getString(R.string.projectDetail_failed_desc)
                                state.infoNote = null
                                state.infoProgress = -1
                                // ProcessError and ImportError differ only in the subtitle; both
                                // retry through onProcess.
                                state.infoButton = getString(R.string.projectDetail_failed_tryAgain) to ::onProcess
                                state.infoButton2 = null
                            }
                            ProjectDetailState.Page.ImportError -> {
                                state.infoTip = false
                                state.infoImage = 0
                                state.infoStep = null
                                state.infoTitle = state.projectState?.getStateText(this, false)
                                state.infoSubtitle = getString(R.string.projectDetail_failedUpload_desc)
                                state.infoNote = null
                                state.infoProgress = -1
                                state.infoButton = getString(R.string.projectDetail_failed_tryAgain) to ::onProcess
                                state.infoButton2 = null
                            }
                            ProjectDetailState.Page.Unprocessed -> {
                                state.infoTip = false
                                state.infoImage = 0
                                state.infoStep = null
                                // Unlike the pages above, the title here is fixed text and does
                                // not come from projectState.getStateText.
                                state.infoTitle = getString(R.string.projectDetail_notProcessed)
                                state.infoSubtitle = getString(R.string.projectDetail_unprocessed_desc)
                                state.infoNote = null
                                state.infoProgress = -1
                                // Quantity 1 picks the singular form of the plural resource. The
                                // second button offers taking more pictures as an alternative to
                                // processing.
                                state.infoButton =
                                        resources.getQuantityString(R.plurals.action_processProject, 1) to ::onProcess
                                state.infoButton2 = resources.getString(R.string.action_takeMorePics) to ::onTakeMorePictures
                            }
                            ProjectDetailState.Page.PhotoIncompatible -> {
                                state.infoTip = false
                                // When a Sketchfab link exists, the base description is passed as
                                // a format argument into the longer _sf string. The same null
                                // check decides whether the second button is shown.
                                var subtitle = getString(R.string.projectDetail_incompatible_desc)
                                if (state.sketchfabLink != null) {
                                    subtitle = getString(R.string.projectDetail_incompatible_desc_sf, subtitle)
                                }
                                // This is the only page that sets a non-zero infoImage, a raw
                                // resource.
                                state.infoImage = R.raw.old_phone
                                state.infoStep = null
                                state.infoTitle = getString(R.string.projectDetail_incompatible_title)
                                state.infoSubtitle = subtitle
                                state.infoNote = null
                                state.infoProgress = -1
                                state.infoButton = getString(R.string.projectDetail_incompatible_button) to ::onProcess
                                state.infoButton2 =
                                        if (state.sketchfabLink != null) getString(R.string.action_viewOnSketchfab) to ::onSketchfabView else null
                            }
                            ProjectDetailState.Page.Empty, ProjectDetailState.Page.Ready -> Unit
                            ProjectDetailState.Page.Offline -> {
                                state.infoTip = false
                                state.infoImage = 0
                                state.infoStep = null
                                state.infoTitle = getString(R.string.projectDetail_offlineConn_title)
                                state.infoSubtitle = getString(R.string.projectDetail_offlineConn_desc)
                                state.infoNote = null
                                state.infoProgress = -1
                                state.infoButton = null
                                state.infoButton2 = null
                            }
                        }
                    }
                }
            }
            4 -> {
                activity.apply {
                    binding.selectionView.apply {
                        // Drops all collected selection points and calls invalidate so the view
                        // redraws without them.
                        points.clear()
                        invalidate()
                    }
                }
            }
            5 -> {
                activity.apply {
                    // When the bounding box is shown, the camera moves to a Crop of the box's
                    // bbView; otherwise it moves to Full. The target is picked before the
                    // coroutine starts, from the state at call time.
                    val target = if (state.showBoundingBox) {
                        Crop(state.boundingBoxState.bbView)
                    } else {
                        Full
                    }
                    lifecycleScope.launch { moveCamera(target) }
                }
            }
            6 -> {
                // The shape update is a new BoundingBoxShapeUpdater invoked inside
                // renderContext.executeWithJob, from a lifecycle coroutine.
                activity.apply { lifecycleScope.launch { renderContext.executeWithJob { BoundingBoxShapeUpdater(activity)() } } }
            }
            7 -> {
                activity.apply {
                    // cropProgress holds the last rotation that was applied. For example,
                    // cropProgress 30 and bbRotation 45 give a delta of -15; cropProgress becomes
                    // 45 and scaleModel(-15) runs. A repeated call with the same value gives 0 and
                    // launches nothing.
                    val deltaProgress = cropProgress - state.boundingBoxState.bbRotation
                    cropProgress = state.boundingBoxState.bbRotation
                    if (deltaProgress != 0f) {
                        lifecycleScope.launch { scaleModel(deltaProgress) }
                    }
                }
            }
            8 -> {
                activity.apply {
                    // The crop-box enter event is sent only while the bounding box is shown, so
                    // calls made with the box hidden are not reported.
                    if (state.showBoundingBox) getAnalytics().submitEvent(AEvent.CropboxModeEnter(
                            true, AParam.ScreenName.ProjectDetail))
                }
            }
            9 -> {
                activity.apply {
                    // With no export link the project opens in the browser; with one it is shared
                    // in a coroutine. This includes the case where localProject itself is null.
                    if (localProject?.exportLink == null) {
                        openProjectInBrowser()
                    } else {
                        localProject?.also { p ->
                            lifecycleScope.launch { shareProject(p) }
                        }
                    }
                }
            }
            10 -> {
                activity.apply {
                    if (state.showBoundingBox) {
                        // Reported only while the bounding box is shown, with the box's current
                        // bbView mapped to a view action and the Crop screen name.
                        getAnalytics().submitEvent(AEvent.ViewAreaAction(
                                state.boundingBoxState.bbView.toViewAction(),
                                AParam.ScreenName.Crop
                        ))
                    }
                }
            }
            11 -> {
                activity.apply {
                    // A new ThumbnailCapture runs for each call, in a coroutine tied to the
                    // activity's lifecycle.
                    lifecycleScope.launch { ThumbnailCapture().captureThumbnail(activity) }
                }
            }
            12 -> {
                activity.apply {
                    // Cancels any running job 0 before starting a new one, so rapid toggles do not
                    // stack tasks. The status message and the analytics event both use
                    // renderMatCap as it is when this runs.
                    downloadJob?.cancel()
                    state.apply {
                        statusMessage = getString(
                                if (renderMatCap) R.string.projectDetail_status_matcap_on else R.string.projectDetail_status_matcap_off)
                    }
                    downloadJob = lifecycleScope.launch {
                        ProjectDetailTask2(activity, 0).run()
                    }
                    getAnalytics().submitEvent(AEvent.MatcapViewToggle(state.renderMatCap))
                }
            }
            13 -> {
                activity.apply {
                    // The grid is shown only when renderGrid is on and the bounding box is hidden.
                    // For example, renderGrid true with showBoundingBox true gives false.
                    val show = state.renderGrid && state.showBoundingBox.let { !it }
                    val trigger = rendering.grid
                    // Only request a redraw when the visibility actually changes
                    if (trigger.targetShown != show) {
                        trigger.targetShown = show
                        // Setting pending is the redraw request; targetShown alone does not
                        // trigger one.
                        trigger.pending = true
                    }
                }
            }
            14 -> {
                activity.apply {
                    // While an operation runs, task 1 starts only if loadJob is null, so repeated
                    // calls do not launch it twice. When the operation ends, the job is cancelled,
                    // cleared and its progress indicator is hidden.
                    if (state.modelOperationRunning) {
                        if (loadJob == null) {
                            loadJob = lifecycleScope.launch { ProjectDetailTask2(activity, 1).run() }
                        }
                    } else {
                        loadJob?.cancel()
                        loadJob = null
                        state.modelOperationProgressVisible = false
                    }
                }
            }
            15 -> {
                activity.apply {
                    if (state.page == ProjectDetailState.Page.Ready) {
                        // On Ready, task 2 is restarted after cancelling the old one. On any other
                        // page, the sync and rating jobs are cancelled and a
                        // DetailRefreshCoroutine runs with the launching coroutine's scope, but
                        // only when localProject exists.
                        syncJob?.cancel()
                        syncJob = lifecycleScope.launch { ProjectDetailTask2(activity, 2).run() }
                    } else {
                        syncJob?.cancel()
                        ratingJob?.cancel()
                        localProject?.let { project ->
                            lifecycleScope.launch {
                                DetailRefreshCoroutine(project, activity, true).invoke(this)
                            }
                        }
                    }
                }
            }
            16 -> {
                activity.apply {
                    if (state.page == ProjectDetailState.Page.Ready) {
                        ratingJob?.cancel()
                        // Set before launching and cleared by invokeOnCompletion. It is therefore
                        // reset on completion, failure or cancellation, unless a later run has
                        // already started a load that is still active.
                        state.modelLoading = true
                        // An earlier job's completion handler runs after ratingJob already points
                        // at the newer job. That newer job is still active, so the flag stays set.
                        ratingJob = lifecycleScope.launch { ProjectDetailTask2(activity, 4).run() }.apply {
                            invokeOnCompletion { if (ratingJob?.isActive != true) state.modelLoading = false }
                        }
                    }
                }
            }
            17 -> {
                activity.apply {
                    // Main.immediate lets task 2 start at once when the caller is already on the
                    // main thread, rather than being queued.
                    lifecycleScope.launch(Dispatchers.Main.immediate) {
                        ProjectDetailTask(activity, 2).run()
                    }
                }
            }
            else -> {
                activity.apply {
                    // The tool reset happens on every call that falls through to this branch,
                    // before any null checks.
                    state.meshToolActive = null
                    state.meshToolOperation = SelectionOperation.SET
                    // These returns leave invoke itself, because apply is inline. undoManager then
                    // keeps its old value, but the tool reset above has already happened.
                    val project = localProject ?: return
                    val source = project.modelSource ?: return
                    // With meshTools on, each call builds a new UndoManager for the model source
                    // and temp directory. Its listener sends computed mesh data to changeComputed,
                    // and its sessionSaver is the model loader. With meshTools off, the manager is
                    // set to null.
                    val operator = if (state.meshTools) {
                        UndoManager(source, project.tempDir).also {
                            it.listener = { meshData -> changeComputed(meshData) }
                            it.sessionSaver = modelLoader()
                        }
                    } else {
                        // Only save the previous session when it holds any changes
                        val toSave = undoManager?.takeIf { !(it.undoStack.isEmpty() && it.redoStack.isEmpty()) }
                        if (toSave != null) {
                            // meshToolsWorking stays true until the save coroutine finishes, is
                            // cancelled or fails.
                            state.meshToolsWorking = true
                            lifecycleScope.launch(Dispatchers.Main.immediate) { toSave.save() }
                                    .invokeOnCompletion { state.meshToolsWorking = false }
                        }
                        null
                    }
                    // Replaces the activity's manager with the new one, or with null when the
                    // tools are turned off.
                    undoManager = operator
                }
            }
        }
    }
}
