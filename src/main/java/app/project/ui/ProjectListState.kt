/*
 * Holds the project list screen's flags and counts as observable delegated properties. Each one is
 * keyed by passing its name through j1_2.a and starts from the given default.
 */
package app.project.ui

import androidx.databinding.BaseObservable
import app.bindable.ObservableProperty
import com.evrivel.realityscan.project.data.ProjectState
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

/**
 * Observable state of the project list screen.
 * */
class ProjectListState : BaseObservable() {
    /**
     * ProjectDeleteListener clears this flag and sets showingZeroProjects after removing projects.
     */
    var selecting: Boolean by ObservableProperty(j1_2.a("selecting"), false)
    var selectedCount: Int by ObservableProperty(j1_2.a("selectedCount"), 0)
    var selectedCountForDelete: Int by ObservableProperty(j1_2.a("selectedCountForDelete"), 0)
    var selectedCountForProcess: Int by ObservableProperty(j1_2.a("selectedCountForProcess"), 0)
    var showingZeroProjects: Boolean by ObservableProperty(j1_2.a("showingZeroProjects"), false)
    var connected: Boolean by ObservableProperty(j1_2.a("connected"), false)
    /**
     * The key comes from the property reference's name, so it follows a rename.
     */
    var hideState: ProjectState.Remote? by ObservableProperty(j1_2.a(ProjectListState::hideState.name), null)
}
