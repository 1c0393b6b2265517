/*
 * Holds the project detail screen's UI state as observable properties for Android data binding.
 * Each writable field is backed by an ObservableProperty created by the private bindable provider,
 * which receives the field's initial value and an id derived from the field's name. Read-only
 * fields built with derived wrap a lambda in a BindableExpression that reads other fields of this
 * instance. The page and activePanel fields chain: activePanel reads page, which is computed by
 * ProjectDetailState.pageOf from the whole view model.
 */
package app.project.ui

import androidx.databinding.BaseObservable
import app.bindable.ObservableProperty
import app.scene.BoundingBoxSettings
import app.ui2.SelectionMode
import com.evrivel.realityscan.project.data.ProjectState
import com.evrivel.realityscan.project.data.ProjectRating
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import com.evrivel.realityscan.util.BindableExpression
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import kotlin.properties.PropertyDelegateProvider

/**
 * Providers run once per property while the instance is constructed, so every delegate exists
 * before any getter is called.
 */
class ProjectDetailViewModel : BaseObservable() {

    var projectName: String?
        by bindable<String?>(null)

    var projectState: ProjectState?
        by bindable<ProjectState?>(null)

    var modelDownloaded: Boolean
        by bindable(false)

    var modelOutdated: Boolean
        by bindable(false)

    var modelCompatible: Boolean
        by bindable(false)

    var sketchfabLink: String?
        by bindable<String?>(null)

    var sketchfabDirty: Boolean
        by bindable(false)

    var renderMatCap: Boolean
        by bindable(false)

    /**
     * renderGrid is the only Boolean here that starts as true.
     */
    var renderGrid: Boolean
        by bindable(true)

    var statusMessage: String
        by bindable("")

    var modelOperationProgressVisible: Boolean
        by bindable(false)

    var meshTools: Boolean
        by bindable(false)

    var meshToolActive: SelectionMode?
        by bindable<SelectionMode?>(null)

    /**
     * Unlike meshToolActive, this field is non-null and starts at SET.
     */
    var meshToolOperation: SelectionOperation
        by bindable(SelectionOperation.SET)

    var meshToolsWorking: Boolean
        by bindable(false)

    var networkOffline: Boolean
        by bindable(false)

    var modelLoading: Boolean
        by bindable(false)

    var modelRestoring: Boolean
        by bindable(false)

    var modelCropping: Boolean
        by bindable(false)

    var modelExporting: Boolean
        by bindable(false)

    var modelPolygonCount: Int?
        by bindable<Int?>(null)

    var showBoundingBox: Boolean
        by bindable(false)

    /**
     * Declared val, so callers can never replace this BoundingBoxSettings instance created with
     * the view model; changes must go through the object itself.
     */
    val boundingBoxState: BoundingBoxSettings
        by bindable(BoundingBoxSettings())

    var tip: Int
        by bindable(0)

    var rating: ProjectRating?
        by bindable<ProjectRating?>(null)

    var showGizmoArrows: Boolean
        by bindable(false)

    /**
     * True if any one of the four flags is set; for example, modelExporting true with the rest
     * false gives true.
     */
    val modelOperationRunning: Boolean
        by derived { modelLoading || modelRestoring || modelCropping || modelExporting }

    /**
     * Recomputed from projectState and the model and network flags.
     */
    val page: ProjectDetailState.Page
        by derived { ProjectDetailState.pageOf(this) }

    /**
     * -1 (no panel) unless the model is shown: then 1 with the bounding box (it wins over mesh
     * tools), 2 with mesh tools, else 0.
     */
    val activePanel: Int
        by derived {
            when {
                // This branch is checked first, so the result is -1 whenever page isn't Ready,
                // even with both showBoundingBox and meshTools true.
                page != ProjectDetailState.Page.Ready -> -1
                showBoundingBox -> 1
                meshTools -> 2
                else -> 0
            }
        }

    var infoTip: Boolean
        by bindable(false)

    var infoImage: Int
        by bindable(0)

    var infoStep: String?
        by bindable<String?>(null)

    var infoTitle: String?
        by bindable<String?>(null)

    var infoSubtitle: String?
        by bindable<String?>(null)

    /**
     * Starts at -1, unlike the other Int fields, which start at 0.
     */
    var infoProgress: Int
        by bindable(-1)

    var infoNote: String?
        by bindable<String?>(null)

    /**
     * The element types of the Pair are unchecked, so readers must cast the first and second
     * values themselves.
     */
    var infoButton: Pair<*, *>?
        by bindable<Pair<*, *>?>(null)

    var infoButton2: Pair<*, *>?
        by bindable<Pair<*, *>?>(null)

    // Binding id of each property is looked up from the property's name.
    private fun <T> bindable(initial: T) =
        PropertyDelegateProvider<ProjectDetailViewModel, ObservableProperty<T>> { _, property ->
            ObservableProperty(j1_2.a(property.name), initial)
        }

    // Read-only property whose value is computed by the given expression.
    private fun <T> derived(expression: () -> T) =
        PropertyDelegateProvider<ProjectDetailViewModel, BindableExpression<T>> { thisRef, property ->
            BindableExpression(thisRef, j1_2.a(property.name), expression)
        }
}
