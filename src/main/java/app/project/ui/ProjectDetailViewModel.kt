package app.project.ui

import app.binding.ObservableList
import app.property.BindableProperty
import app.scene.BoundingBoxSettings
import app.ui2.SelectionMode
import com.evrivel.realityscan.project.data.ProjectDataStateMarker
import com.evrivel.realityscan.project.data.ProjectRating
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import com.evrivel.realityscan.util.BindableType
import com.evrivel.realityscan.util.DerivedProperty
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import kotlin.properties.PropertyDelegateProvider

/**
 * Each binding id comes from the Kotlin property name, so renaming a property changes the id its
 * views bind to.
 */
class ProjectDetailViewModel : ObservableList() {

    var projectName: String?
        by BindableType.STRING

    var projectState: ProjectDataStateMarker?
        by bindable<ProjectDataStateMarker?>(null)

    var modelDownloaded: Boolean
        by BindableType.BOOLEAN

    var modelOutdated: Boolean
        by BindableType.BOOLEAN

    var modelCompatible: Boolean
        by BindableType.BOOLEAN

    var sketchfabLink: String?
        by BindableType.STRING

    var sketchfabDirty: Boolean
        by BindableType.BOOLEAN

    var renderMatCap: Boolean
        by BindableType.BOOLEAN

    var renderGrid: Boolean
        by bindable(true)

    var statusMessage: String
        by bindable("")

    var modelOperationProgressVisible: Boolean
        by BindableType.BOOLEAN

    var meshTools: Boolean
        by BindableType.BOOLEAN

    var meshToolActive: SelectionMode?
        by bindable<SelectionMode?>(null)

    var meshToolOperation: SelectionOperation
        by bindable(SelectionOperation.SET)

    var meshToolsWorking: Boolean
        by BindableType.BOOLEAN

    var networkOffline: Boolean
        by BindableType.BOOLEAN

    var modelLoading: Boolean
        by BindableType.BOOLEAN

    var modelRestoring: Boolean
        by BindableType.BOOLEAN

    var modelCropping: Boolean
        by BindableType.BOOLEAN

    var modelExporting: Boolean
        by BindableType.BOOLEAN

    var modelPolygonCount: Int?
        by bindable<Int?>(null)

    var showBoundingBox: Boolean
        by BindableType.BOOLEAN

    /**
     * Declared as val: one BoundingBoxSettings instance is created with the view model and is
     * never replaced.
     */
    val boundingBoxState: BoundingBoxSettings
        by bindable(BoundingBoxSettings())

    var tip: Int
        by bindable(0)

    var rating: ProjectRating?
        by bindable<ProjectRating?>(null)

    var showGizmoArrows: Boolean
        by BindableType.BOOLEAN

    /**
     * True while any of the four model operations is in progress. It is derived, so it cannot be
     * assigned directly.
     */
    val modelOperationRunning: Boolean
        by derived { modelLoading || modelRestoring || modelCropping || modelExporting }

    /**
     * Recomputed from projectState; a null state is passed to CategoryAdapter.of unchanged.
     */
    val page: CategoryAdapter
        by derived { CategoryAdapter.of(projectState) }

    /**
     * The panel index is the ordinal of page, so reordering the CategoryAdapter constants changes
     * which panel is shown.
     */
    val activePanel: Int
        by derived { page.ordinal }

    var infoTip: Boolean
        by BindableType.BOOLEAN

    var infoImage: Int
        by bindable(0)

    var infoStep: String?
        by BindableType.STRING

    var infoTitle: String?
        by BindableType.STRING

    var infoSubtitle: String?
        by BindableType.STRING

    /**
     * Starts at -1 rather than 0, so the initial value differs from zero progress.
     */
    var infoProgress: Int
        by bindable(-1)

    var infoNote: String?
        by BindableType.STRING

    var infoButton: Pair<*, *>?
        by bindable<Pair<*, *>?>(null)

    var infoButton2: Pair<*, *>?
        by bindable<Pair<*, *>?>(null)

    // Binding id of each property is looked up from the property's name.
    private fun <T> bindable(initial: T) =
        PropertyDelegateProvider<ProjectDetailViewModel, BindableProperty<T>> { _, property ->
            BindableProperty(j1_2.a(property.name), initial, 2)
        }

    // Read-only property whose value is computed by the given expression.
    private fun <T> derived(expression: () -> T) =
        PropertyDelegateProvider<ProjectDetailViewModel, DerivedProperty<T>> { thisRef, property ->
            DerivedProperty(thisRef, j1_2.a(property.name), expression)
        }
}
