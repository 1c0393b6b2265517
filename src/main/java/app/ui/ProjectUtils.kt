/*
 * Derives project status flags and display text for a project state, and converts a capture into
 * its file bundle. The flags test state, localState or remoteState against the busy states, so a
 * project counts as idle only while nothing is uploading, finalizing, downloading or sharing. For
 * each busy state the text is a queued, no-progress, ellipsis or percentage string, and every
 * other state has a fixed string.
 */
package app.ui

import android.content.Context
import app.capture2.CaptureFiles
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.ActiveState
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CompleteState
import com.evrivel.realityscan.project.data.DownloadFailedState
import com.evrivel.realityscan.project.data.DownloadingState
import com.evrivel.realityscan.project.data.FailedState
import com.evrivel.realityscan.project.data.FinalizingState
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectState
import com.evrivel.realityscan.project.data.ShareFailedState
import com.evrivel.realityscan.project.data.SharingState
import com.evrivel.realityscan.project.data.UploadFailedState
import com.evrivel.realityscan.project.data.Uploading

/**
 * Uses the combined state; the two flags below check localState and remoteState separately.
 */
val LocalProject.isIdle: Boolean get() =
    state !is Uploading
        && state !is FinalizingState
        && state !is DownloadingState
        && state !is SharingState

/**
 * Cancelling is blocked while the server finalizes or while files move locally in either
 * direction. A local share does not block it.
 */
val LocalProject.isCancellable: Boolean get() =
    remoteState !is FinalizingState
        && localState !is Uploading
        && localState !is DownloadingState

/**
 * Sharing needs a complete remote result and no local download or share already in progress.
 */
val LocalProject.isReadyToShare: Boolean get() =
    remoteState == CompleteState
        && localState !is DownloadingState
        && localState !is SharingState

fun ProjectState.getStateText(context: Context, hideProgress: Boolean): String {
    return when (this) {
        is Uploading -> when {
            // A null progress means queued. A paused or hidden upload shows no number. Progress
            // 0.427 is scaled and truncated to 42, and exactly 0 shows an ellipsis.
            progress == null ->
                context.getString(R.string.projectState_uploading_queued)
            paused || hideProgress ->
                context.getString(R.string.projectState_uploading_noProgress)
            else -> {
                val progress = progress!!
                if (progress != 0f) {
                    context.getString(R.string.projectState_uploading_progress, (progress*100).toInt())
                } else {
                    context.getString(R.string.projectState_uploading_ellipsis)
                }
            }
        }
        is DownloadingState -> when {
            progress == null ->
                context.getString(R.string.projectState_downloading_queued)
            hideProgress ->
                context.getString(R.string.projectState_downloading_noProgress)
            else ->
                context.getString(R.string.projectState_downloading_progress, (progress!!*100).toInt())
        }
        is FinalizingState -> when {
            hideProgress ->
                context.getString(R.string.projectState_finalizing_noProgress)
            // Unlike the other states, hideProgress is checked before null here, and both null and
            // 0 show an ellipsis.
            progress == null || progress == 0f ->
                context.getString(R.string.projectState_finalizing_ellipsis)
            else ->
                context.getString(R.string.projectState_finalizing_progress, (progress!!*100).toInt())
        }
        is SharingState -> when {
            progress == null ->
                context.getString(R.string.projectState_sharing_queued)
            hideProgress ->
                context.getString(R.string.projectState_sharing_noProgress)
            else ->
                context.getString(R.string.projectState_sharing_progress, (progress!!*100).toInt())
        }
        ActiveState ->
            context.getString(R.string.projectState_active)
        CompleteState ->
            context.getString(R.string.projectState_complete)
        UploadFailedState ->
            context.getString(R.string.projectState_uploading_failed)
        DownloadFailedState ->
            context.getString(R.string.projectState_downloading_failed)
        FailedState ->
            context.getString(R.string.projectState_finalizing_failed)
        ShareFailedState ->
            context.getString(R.string.projectState_sharing_failed)
    }
}

/**
 * Passes the four file references in the order image, xmp, mask, raw.
 */
fun Capture.toSnapshotData(): CaptureFiles {
    return CaptureFiles(
        imageFile,
        xmpFile,
        maskFile,
        rawFile
    )
}
