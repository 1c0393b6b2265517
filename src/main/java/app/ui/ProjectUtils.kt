package app.ui

import android.content.Context
import app.capture2.CaptureFiles
import app.capture2.TemplateAssets
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.FinalisationParams2
import com.evrivel.realityscan.api.RcCommand
import com.evrivel.realityscan.project.data.ActiveState
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CompleteState
import com.evrivel.realityscan.project.data.DownloadFailedState
import com.evrivel.realityscan.project.data.DownloadingState
import com.evrivel.realityscan.project.data.FailedState
import com.evrivel.realityscan.project.data.FinalisationMeshFiltering
import com.evrivel.realityscan.project.data.FinalisationMeshResolution
import com.evrivel.realityscan.project.data.FinalisationTextureRes
import com.evrivel.realityscan.project.data.FinalizingState
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectState
import com.evrivel.realityscan.project.data.downloadProject
import com.evrivel.realityscan.project.data.ShareFailedState
import com.evrivel.realityscan.project.data.SharingState
import com.evrivel.realityscan.project.data.UploadFailedState
import com.evrivel.realityscan.project.data.Uploading

/**
 * Downloads only when the remote project is complete, nothing local exists yet, the project uses
 * the new process build and its model is outdated. force is passed through as given.
 */
suspend fun startDownloadIfNeeded(context: Context, project: LocalProject, force: Boolean) {
    if (
        project.remoteState == CompleteState
        && project.localState == null
        && project.hasSupportedProcessBuild
        && project.isModelOutdated
    ) {
        LocalProject.DEFAULT_HELPER.downloadProject(context, project, force)
    }
}

/**
 * Turns the user's finalisation choices into command options, the model command, the
 * simplification template name and content, and a texture size.
 */
fun LocalProject.toReconstructionParams(): FinalisationParams2 {
    val normal = finalisationParams
    // Margin style is 0 for a watertight mesh and 1 otherwise.
    val edits = arrayOf(
        "MvsGeometryMarginStyle=${if(normal.waterTightMesh)"0" else "1"}"
    )
    // Smooth adds three smoothing and low-texture options. Detailed adds none, so options then
    // holds only the margin entry.
    val smooth = when (normal.meshFiltering) {
        FinalisationMeshFiltering.Smooth -> arrayOf(
            "MvsGeomterySmoothingWeight=4.0",
            "MvsGeometryGroupingFactorOfLowTexturedAreas=4.0",
            "MvsGeometryNoiseFactorOfLowTexturedAreas=8.0",
        )
        FinalisationMeshFiltering.Detailed -> arrayOf<String>()
    }
    // The margin entry always comes first. Smooth gives four entries and Detailed gives one.
    val options = edits + smooth
    val modelType = when (normal.meshResolution) {
        FinalisationMeshResolution.Normal -> RcCommand.Cmd.calculateNormalModel
        FinalisationMeshResolution.High -> RcCommand.Cmd.calculateNormalModel
    }
    // Name and content of the mesh simplification template.
    val (simplificationXmlName, simplificationLevelXml) = when (normal.meshResolution) {
        FinalisationMeshResolution.Normal ->
            "meshSimplify_100K-8e5edd69cc1d5b3239329f8585e62308.xml" to TemplateAssets.MESH_SIMPLIFY_100K_XML
        FinalisationMeshResolution.High ->
            "meshSimplify_1M-8b779c545a9e0e6c044c013850229a8d.xml" to TemplateAssets.MESH_SIMPLIFY_1M_XML
    }
    // Texture resolution value: FourK is 4096 and EightK is 8192.
    val textureResValue = when (normal.textureRes) {
        FinalisationTextureRes.FourK -> 4096
        FinalisationTextureRes.EightK -> 8192
    }
    return FinalisationParams2(
        options,
        modelType,
        simplificationXmlName,
        simplificationLevelXml,
        textureResValue
    )
}

/**
 * Idle means no upload, finalisation, download or share is running in the combined state.
 */
val LocalProject.isIdle: Boolean get() =
    state !is Uploading
        && state !is FinalizingState
        && state !is DownloadingState
        && state !is SharingState

/**
 * Unlike isIdle, this reads remoteState and localState separately. Server-side finalising and
 * local upload or download block cancelling.
 */
val LocalProject.isCancellable: Boolean get() =
    remoteState !is FinalizingState
        && localState !is Uploading
        && localState !is DownloadingState

/**
 * Sharing needs a complete remote result with no local download or share in progress.
 */
val LocalProject.isReadyToShare: Boolean get() =
    remoteState == CompleteState
        && localState !is DownloadingState
        && localState !is SharingState

/**
 * Builds the status label. hideProgress replaces the percentage with a no-progress text, but a
 * queued (null progress) upload, download or share always shows its queued text.
 */
fun ProjectState.getStateText(context: Context, hideProgress: Boolean): String {
    return when (this) {
        is Uploading -> when {
            // Null progress means queued and is checked before hideProgress.
            progress == null ->
                context.getString(R.string.projectState_uploading_queued)
            // A paused upload never shows a percentage.
            paused || hideProgress ->
                context.getString(R.string.projectState_uploading_noProgress)
            else -> {
                val progress = progress!!
                // Exactly zero shows an ellipsis instead of 0%.
                if (progress != 0f) {
                    // progress is a fraction that is truncated, so 0.42 shows 42 and 0.999 shows
                    // 99.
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
            // hideProgress is checked first here, so finalizing has no queued text. Null or zero
            // progress shows an ellipsis.
            hideProgress ->
                context.getString(R.string.projectState_finalizing_noProgress)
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
 * Passes the capture's four files in the order CaptureFiles takes them.
 */
fun Capture.toSnapshotData(): CaptureFiles {
    return CaptureFiles(
        imageFile,
        xmpFile,
        maskFile,
        rawFile
    )
}
