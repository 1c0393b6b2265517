package com.evrivel.realityscan.project.data

/**
 * The state of a project. The remote state is the project's state on the processing service; a
 * local state is a transfer running (or failed) on this device and takes precedence over it.
 * Stored in project.json through [ProjectStateAdapter].
 */
sealed interface ProjectState : ProjectDataStateMarker {
    sealed interface Local : ProjectState
    sealed interface Remote : ProjectState
}

/** Captured, not processed yet. */
data object ActiveState : ProjectState.Remote

/** Being processed by the service; progress is a fraction or null while unknown. */
data class FinalizingState(val progress: Float?) : ProjectState.Remote

/** Processed; a model is available. */
data object CompleteState : ProjectState.Remote

/** Processing failed. */
data object FailedState : ProjectState.Remote

data object UploadFailedState : ProjectState.Local

/** The model is being downloaded; progress null means queued. */
data class DownloadingState(val progress: Float?) : ProjectState.Local

data object DownloadFailedState : ProjectState.Local

/** The model is being published; progress null means queued. */
data class SharingState(val progress: Float?) : ProjectState.Local

data object ShareFailedState : ProjectState.Local
