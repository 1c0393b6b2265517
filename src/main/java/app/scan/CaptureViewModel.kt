package app.scan

import app.bindable.ObservableProperty
import app.observable.ObservableModel
import app.scene.BoundingBoxSettings
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.scan.GuidanceSeverity
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.util.BindableExpression
import com.evrivel.realityscan.util.MultiTypeHolder.emptyProperty
import com.evrivel.realityscan.util.MultiTypeHolder.falseProperty
import com.evrivel.realityscan.util.MultiTypeHolder.trueProperty
import com.evrivel.realityscan.util.MultiTypeHolder.zeroProperty
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

/**
 * Holds the capture screen's observable state; the plain properties are inputs, and the values
 * declared further down are derived from them.
 */
abstract class CaptureViewModel : ObservableModel() {
    var captureModeAllowed: Boolean by trueProperty
    var parentName: String by emptyProperty
    /**
     * Starts with a single Capture entry, so the stack is never empty before the first change.
     */
    var modeStack: List<RenderMode> by ObservableProperty(j1_2.a("modeStack"), listOf(RenderMode.Capture), 2)
    var photoCount: Int by zeroProperty
    /**
     * Defaults to 250 photos until a caller sets another limit.
     */
    var photoLimit: Int by ObservableProperty(j1_2.a("photoLimit"), 250, 2)
    var projectCapturesCount: Int by zeroProperty
    /**
     * A val, so the settings object is never replaced; only its own state changes.
     */
    val boundingBoxState: BoundingBoxSettings by ObservableProperty(j1_2.a("boundingBoxState"), BoundingBoxSettings(), 2)
    var showPhotos: Boolean by trueProperty
    var hasPointCloud: Boolean by falseProperty
    var quality: Boolean by falseProperty
    var invalidBoundingBox: Boolean by falseProperty
    var statusMessage: String by emptyProperty
    var progressMessage: String by emptyProperty
    /**
     * Null, not the empty string, is the starting value here.
     */
    var progressMessagePercentage: String? by ObservableProperty<String?>(j1_2.a("progressMessagePercentage"), null, 2)
    var temporaryStatusMessage: String by emptyProperty
    /**
     * Typed as CharSequence so text with spans can be assigned; it starts as an empty string.
     */
    var guidanceMessage: CharSequence by ObservableProperty<CharSequence>(j1_2.a("guidanceMessage"), "", 2)
    var guidanceSeverity: GuidanceSeverity by ObservableProperty(j1_2.a("guidanceSeverity"), GuidanceSeverity.Default, 2)
    var errorMessage: String by emptyProperty
    var lastCapture: Pair<*, *>? by ObservableProperty<Pair<*, *>?>(j1_2.a("lastCapture"), null, 2)
    var sessionReady: Boolean by trueProperty
    var rcInstancesReady: Boolean by trueProperty
    var aligning: Boolean by falseProperty
    var alignProgress: Int by zeroProperty
    var alignFailed: Boolean by falseProperty
    var imageUploadCount: Int by zeroProperty
    var imageUploadProgress: Float by ObservableProperty(j1_2.a("imageUploadProgress"), 0f, 2)
    var inAlignCheck: Boolean by falseProperty
    var connection: Connection by ObservableProperty(j1_2.a("connection"), Connection.NotInitialized, 2)
    var unalignedCaptures: Int by zeroProperty
    var projectCreator: ProjectCreator? by ObservableProperty<ProjectCreator?>(j1_2.a("projectCreator"), null, 2)
    var showTakeMorePictures: Boolean by falseProperty
    var projectHasModel: Boolean by falseProperty
    /**
     * Starts at CreateImageReaderContinuation rather than null, so readers never need a null
     * check.
     */
    var autoCapture: ResultState by ObservableProperty<ResultState>(j1_2.a("autoCapture"), CreateImageReaderContinuation, 2)
    var autoCaptureGuidance: String? by ObservableProperty<String?>(j1_2.a("autoCaptureGuidance"), null, 2)
    var progressAndMessageOffset: Float by ObservableProperty(j1_2.a("progressAndMessageOffset"), 0f, 2)

    // Derived values, recomputed from the expressions below
    val mode: RenderMode by BindableExpression<RenderMode>(this, j1_2.a("mode"), CaptureViewModelExpression(this, 0))
    /**
     * The integer picks which computation CaptureViewModelExpression runs. Each derived value
     * needs its own index from 0 to 6.
     */
    val taskProgress: Int by BindableExpression<Int>(this, j1_2.a("taskProgress"), CaptureViewModelExpression(this, 1))
    val taskProgressBarVisible: Boolean by BindableExpression<Boolean>(this, j1_2.a("taskProgressBarVisible"), CaptureViewModelExpression(this, 2))
    val taskProgressBarIndeterminate: Boolean by BindableExpression<Boolean>(this, j1_2.a("taskProgressBarIndeterminate"), CaptureViewModelExpression(this, 3))
    val enableProcess: Boolean by BindableExpression<Boolean>(this, j1_2.a("enableProcess"), CaptureViewModelExpression(this, 4))
    val showPointCloudAnimation: Boolean by BindableExpression<Boolean>(this, j1_2.a("showPointCloudAnimation"), CaptureViewModelExpression(this, 5))
    val showAlignFailed: Boolean by BindableExpression<Boolean>(this, j1_2.a("showAlignFailed"), CaptureViewModelExpression(this, 6))

    /**
     * A LinkedHashMap, so iteration follows insertion order.
     */
    val overlayCache = LinkedHashMap<Any, Any>()
}
