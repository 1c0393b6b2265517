/*
 * Holds the bindable state of the capture screen. Each writable property is delegated to an
 * ObservableProperty with a key and a starting value. The read-only values further down are
 * BindableExpression delegates computed against this same object. canCapture combines the
 * permission flag with the photo counters, so writers of those three properties control whether
 * capturing is offered.
 */
package app.scan

import app.bindable.ObservableProperty
import androidx.databinding.BaseObservable
import app.scene.BoundingBoxSettings
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.scan.GuidanceSeverity
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.util.BindableExpression
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

abstract class CaptureViewModel : BaseObservable() {
    /**
     * When false, canCapture returns false whatever the photo count.
     */
    var captureModeAllowed: Boolean by ObservableProperty(j1_2.a("captureModeAllowed"), true)
    var parentName: String by ObservableProperty(j1_2.a("parentName"), "")
    /**
     * Starts with one element, RenderMode.Capture, so the list is never empty at construction.
     */
    var modeStack: List<RenderMode> by ObservableProperty(j1_2.a("modeStack"), listOf(RenderMode.Capture))
    var photoCount: Int by ObservableProperty(j1_2.a("photoCount"), 0)
    /**
     * Example: with the default limit of 250, a photoCount of 249 still allows a capture and 250
     * blocks it.
     */
    var photoLimit: Int by ObservableProperty(j1_2.a("photoLimit"), 250)
    var projectCapturesCount: Int by ObservableProperty(j1_2.a("projectCapturesCount"), 0)
    /**
     * Declared val, so the BoundingBoxSettings reference is fixed after construction and only the
     * object it points to can change.
     */
    val boundingBoxState: BoundingBoxSettings by ObservableProperty(j1_2.a("boundingBoxState"), BoundingBoxSettings())
    var showPhotos: Boolean by ObservableProperty(j1_2.a("showPhotos"), true)
    var hasPointCloud: Boolean by ObservableProperty(j1_2.a("hasPointCloud"), false)
    var quality: Boolean by ObservableProperty(j1_2.a("quality"), false)
    var invalidBoundingBox: Boolean by ObservableProperty(j1_2.a("invalidBoundingBox"), false)
    var statusMessage: String by ObservableProperty(j1_2.a("statusMessage"), "")
    var progressMessage: String by ObservableProperty(j1_2.a("progressMessage"), "")
    /**
     * Unlike the other message strings, which start empty, this one starts null.
     */
    var progressMessagePercentage: String? by ObservableProperty<String?>(j1_2.a("progressMessagePercentage"), null)
    var temporaryStatusMessage: String by ObservableProperty(j1_2.a("temporaryStatusMessage"), "")
    var guidanceMessage: CharSequence by ObservableProperty<CharSequence>(j1_2.a("guidanceMessage"), "")
    var guidanceSeverity: GuidanceSeverity by ObservableProperty(j1_2.a("guidanceSeverity"), GuidanceSeverity.Default)
    var errorMessage: String by ObservableProperty(j1_2.a("errorMessage"), "")
    /**
     * The type arguments are star-projected, so readers get both elements as Any? and must cast
     * them.
     */
    var lastCapture: Pair<*, *>? by ObservableProperty<Pair<*, *>?>(j1_2.a("lastCapture"), null)
    /**
     * sessionReady and rcInstancesReady start true, while the other status flags start false.
     */
    var sessionReady: Boolean by ObservableProperty(j1_2.a("sessionReady"), true)
    var rcInstancesReady: Boolean by ObservableProperty(j1_2.a("rcInstancesReady"), true)
    var aligning: Boolean by ObservableProperty(j1_2.a("aligning"), false)
    var alignProgress: Int by ObservableProperty(j1_2.a("alignProgress"), 0)
    var alignFailed: Boolean by ObservableProperty(j1_2.a("alignFailed"), false)
    var imageUploadCount: Int by ObservableProperty(j1_2.a("imageUploadCount"), 0)
    /**
     * Progress here is a Float, whereas alignProgress above is an Int.
     */
    var imageUploadProgress: Float by ObservableProperty(j1_2.a("imageUploadProgress"), 0f)
    var inAlignCheck: Boolean by ObservableProperty(j1_2.a("inAlignCheck"), false)
    var connection: Connection by ObservableProperty(j1_2.a("connection"), Connection.NotInitialized)
    var unalignedCaptures: Int by ObservableProperty(j1_2.a("unalignedCaptures"), 0)
    var projectCreator: ProjectCreator? by ObservableProperty<ProjectCreator?>(j1_2.a("projectCreator"), null)
    var showTakeMorePictures: Boolean by ObservableProperty(j1_2.a("showTakeMorePictures"), false)
    var projectHasModel: Boolean by ObservableProperty(j1_2.a("projectHasModel"), false)
    /**
     * Starts at NotInitializedState rather than null, so readers never need a null
     * check. The other modes are OffState, ActiveState and RunningState.
     */
    var autoCapture: ResultState by ObservableProperty<ResultState>(j1_2.a("autoCapture"), NotInitializedState)
    /**
     * Starts null rather than empty, unlike the status and error messages.
     */
    var autoCaptureGuidance: String? by ObservableProperty<String?>(j1_2.a("autoCaptureGuidance"), null)
    var progressAndMessageOffset: Float by ObservableProperty(j1_2.a("progressAndMessageOffset"), 0f)

    // Derived values, recomputed from the expressions below
    val mode: RenderMode by BindableExpression<RenderMode>(this, j1_2.a("mode"), CaptureViewModelExpression(this, 0))
    val taskProgress: Int by BindableExpression<Int>(this, j1_2.a("taskProgress"), CaptureViewModelExpression(this, 1))
    val taskProgressBarVisible: Boolean by BindableExpression<Boolean>(this, j1_2.a("taskProgressBarVisible"), CaptureViewModelExpression(this, 2))
    val taskProgressBarIndeterminate: Boolean by BindableExpression<Boolean>(this, j1_2.a("taskProgressBarIndeterminate"), CaptureViewModelExpression(this, 3))
    val enableProcess: Boolean by BindableExpression<Boolean>(this, j1_2.a("enableProcess"), CaptureViewModelExpression(this, 4))
    val showPointCloudAnimation: Boolean by BindableExpression<Boolean>(this, j1_2.a("showPointCloudAnimation"), CaptureViewModelExpression(this, 5))
    val showAlignFailed: Boolean by BindableExpression<Boolean>(this, j1_2.a("showAlignFailed"), CaptureViewModelExpression(this, 6))

    /**
     * An insertion-ordered map with untyped keys and values, so iteration follows the order in
     * which entries were first put.
     */
    val overlayCache = LinkedHashMap<Any, Any>()

    /** Captures can be taken: capture is allowed on this project and the photo limit is not reached. */
    fun canCapture(): Boolean = captureModeAllowed && photoCount < photoLimit
}
