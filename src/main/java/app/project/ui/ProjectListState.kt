package app.project.ui

import com.evrivel.realityscan.project.data.ProjectState
import com.evrivel.realityscan.util.NotifyingProperty
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import j2.a_2
import observable.NotifyingDelegate

/**
 * Observable state of the project list screen.
 * */
class ProjectListState : a_2() {
    /**
     * Setting any of these properties notifies observers through its delegate.
     */
    var selecting: Boolean by NotifyingProperty.BOOLEAN
    var selectedCount: Int by NotifyingProperty.INT
    var selectedCountForDelete: Int by NotifyingProperty.INT
    var selectedCountForProcess: Int by NotifyingProperty.INT
    var showingZeroProjects: Boolean by NotifyingProperty.BOOLEAN
    var connected: Boolean by NotifyingProperty.BOOLEAN
    /**
     * Nullable. The delegate is keyed by this property's own name.
     */
    var hideState: ProjectState.Remote? by NotifyingDelegate(j1_2.a(ProjectListState::hideState.name))
}
