/*
 * Maps a ProjectDetailViewModel snapshot to the one Page the detail screen shows. pageOf tests
 * being offline first, then an absent project state, then switches on the project's state. Beyond
 * the offline test, the model flags (downloaded, outdated, compatible) matter only for complete,
 * sharing and download-failed states. States with progress pass it straight into their page. Any
 * other state throws, so each new project state needs its own branch.
 */
package app.project.ui

import com.evrivel.realityscan.project.data.ActiveState
import com.evrivel.realityscan.project.data.CompleteState
import com.evrivel.realityscan.project.data.DownloadFailedState
import com.evrivel.realityscan.project.data.DownloadingState
import com.evrivel.realityscan.project.data.FailedState
import com.evrivel.realityscan.project.data.FinalizingState
import com.evrivel.realityscan.project.data.ShareFailedState
import com.evrivel.realityscan.project.data.SharingState
import com.evrivel.realityscan.project.data.UploadFailedState
import com.evrivel.realityscan.project.data.Uploading

/** The page the detail screen shows for its project's state (the info panel, or the model). */
object ProjectDetailState {
    sealed class Page {
        /** No project yet. */
        data object Empty : Page()
        /** The model is shown. */
        data object Ready : Page()
        data class Uploading(val progress: Float?) : Page()
        data class Processing(val progress: Float?) : Page()
        data class Downloading(val progress: Float?) : Page()
        data object DownloadReady : Page()
        data object DownloadError : Page()
        data object ShareFailed : Page()
        data object ProcessError : Page()
        data object ImportError : Page()
        data object Unprocessed : Page()
        data object PhotoIncompatible : Page()
        data object Offline : Page()
    }

    /** The first matching rule wins: offline without a model, then the project state. */
    fun pageOf(state: ProjectDetailViewModel): Page {
        // Being offline hides every other page, but only while no model is downloaded; once one
        // is, the state rules still apply.
        if (state.networkOffline && !state.modelDownloaded) return Page.Offline
        return when (val projectState = state.projectState ?: return Page.Empty) {
            ActiveState -> Page.Unprocessed
            // A downloaded model that is outdated counts as missing.
            CompleteState, is SharingState -> when {
                state.modelDownloaded && !state.modelOutdated -> Page.Ready
                // Example: a complete project whose model is not downloaded but is compatible
                // gives DownloadReady, and one that is downloaded but outdated and incompatible
                // gives PhotoIncompatible.
                state.modelCompatible -> Page.DownloadReady
                else -> Page.PhotoIncompatible
            }
            is Uploading -> Page.Uploading(projectState.progress)
            is FinalizingState -> Page.Processing(projectState.progress)
            is DownloadingState -> Page.Downloading(projectState.progress)
            UploadFailedState -> Page.ImportError
            FailedState -> Page.ProcessError
            // Compatibility decides here too: an incompatible model gets PhotoIncompatible instead
            // of DownloadError.
            DownloadFailedState -> if (state.modelCompatible) Page.DownloadError else Page.PhotoIncompatible
            ShareFailedState -> Page.ShareFailed
            else -> throw IllegalStateException("No page for $projectState")
        }
    }
}
