/*
 * Bundles many unrelated callbacks into one class whose behaviour depends on the object held in
 * target. Each method casts target to the one type it needs, such as Resources, View,
 * CharacteristicsCompat, PreviewView, ScanProActivity or a consent EnumMap, so an instance only
 * supports the methods that match what it was built with. The integer type is passed in by each
 * secondary constructor and, through createTarget, picks a default target when none is given;
 * toString also branches on it. Camera methods copy sensor characteristics into preview and
 * scan-activity state, the consent methods read and write an EnumMap keyed by ConsentType, and
 * logEvent throttles face-detection events and hands them to a background executor.
 */
package app.scan.ui

import android.content.res.Resources
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.TotalCaptureResult
import android.os.SystemClock
import android.util.Range
import android.util.Rational
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.callbacks.PreviewCallback
import app.camera2.ConfigBuilder
import app.camera2.ObjectHolder
import app.camera2.PreviewSurfaceRequest
import app.camera2.ProjectStateSyncContinuation
import app.camera3.ScanSessionConfig
import app.camera5.ImageMeta
import app.camera5.RawResult
import app.camera5.ScanSessionController
import app.camerainternal.InternalCameraInfo
import app.camerainterop.CameraInfoInterop
import app.connection.CharacteristicsCompat
import app.executors.MainExecutors
import app.inject.ItemViewHolderBase
import app.input.InputConfirmListener
import app.loader.LoaderFactory
import app.loader.ModelCache
import app.loader.ModelLoader
import app.loader.MultiLoaderFactory
import app.loader.ResourceFetcherImpl
import app.loader.UnitLoader
import app.measurement.ConsentState
import app.measurement.ConsentType
import app.measurement.LogWriter
import app.measurement.Logger
import app.measurement.MeasurementComponent
import app.measurement.MeasurementService
import app.model.ProviderResult
import app.optional.OptionalValue
import app.previewimpl.PreviewImplementation
import app.previewimpl.StreamStateObserver
import app.previewimpl.SurfaceViewImplementation
import app.previewimpl.TextureViewImplementation
import app.settings.BackgroundExecutor
import app.source.DataSource
import app.textview.TextViewHelper
import app.version.VersionResolver
import app.viewbinding.Listener
import app.zoom.OptionSet
import app.zoom.ZoomImpl
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.functions.DispatchFunction1
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.evrivel.realityscan.util.MultiTypeHolder
import com.google.android.gms.internal.mlkit_vision_face_bundled.a0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ag_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.cg_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.kg
import com.google.android.gms.internal.mlkit_vision_face_bundled.nb_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ob_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ra_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.sa_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ta_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ua_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.va_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.vb_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.wa_2
import java.util.EnumMap
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch

/**
 * Both properties are public and target is mutable, so assigning a new target later changes which
 * methods succeed and which throw on their cast.
 */
open class Controller(val type: Int, var target: Any?) :
    Listener,
    ItemViewHolderBase,
    InputConfirmListener,
    ZoomImpl,
    LoaderFactory,
    ProjectStateSyncContinuation {

    /**
     * Copies the given consents into a new EnumMap, so later setState calls never write into the
     * caller's map; type 11 selects the branch in toString that serializes this map.
     */
    constructor(consents: EnumMap<ConsentType, ConsentState>) : this(
        11,
        EnumMap<ConsentType, ConsentState>(ConsentType::class.java).apply { putAll(consents) }
    )

    /**
     * The target comes from createTarget; for example, type 9 gives a ModelCache(500L) and any
     * unlisted type gives an empty LinkedHashSet.
     */
    constructor(type: Int) : this(type, createTarget(type))

    /**
     * Wraps the view in a TextViewHelper instead of using createTarget; type 8 falls to the
     * default branch of toString.
     */
    constructor(view: TextView) : this(8, TextViewHelper(view))

    /**
     * The factory argument is ignored; target must be Resources, which the fetcher pairs with the
     * UnitLoader singleton.
     */
    override fun build(factory: MultiLoaderFactory): ModelLoader {
        val resources = this.target as Resources
        return ResourceFetcherImpl(resources, UnitLoader.INSTANCE)
    }

    override fun onCaptureResult(result: TotalCaptureResult) = Unit

    /**
     * A null target makes this a no-op; otherwise target must be a View, whose window token tells
     * the input method service which window's keyboard to hide, with flag 0 adding no hide
     * options.
     */
    fun hideKeyboard() {
        val field = this.target as View?
        if (field != null) {
            val context = field.context
            val service = context.getSystemService("input_method") as InputMethodManager
            val windowToken = field.windowToken
            service.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Throws on the cast if the characteristic is absent, because a null cannot be cast to a
     * non-null Rect.
     */
    override fun getCropSensorRegion(): Rect {
        val field = this.target as CharacteristicsCompat
        val raw = field.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        return raw as Rect
    }

    /**
     * Binds a surface request to the PreviewView in target. It records the camera info, sets the
     * crop to the full sensor rect, chooses or keeps a rendering implementation, registers a
     * stream-state observer, attaches the request to the implementation, and finally makes sure
     * the i child view is attached.
     */
    override fun onSurfaceRequested(pxUnits: PreviewSurfaceRequest) {
        if (!vb_2.b()) {
            // Not on the main thread: handle the request again from there
            val executor = MainExecutors.of((this.target as PreviewView).context)
            executor.execute { onSurfaceRequested(pxUnits) }
            return
        }
        com.bumptech.glide.c_2.a("PreviewView")
        val camera = pxUnits.camera
        (this.target as PreviewView).n0 = camera.getCameraInfo()
        val m0Field = (this.target as PreviewView).m0
        val tag = camera.getCameraInfo().getSensorRect()
        m0Field.cropAspectRatio = Rational(tag.width(), tag.height())
        synchronized(m0Field) {
            m0Field.cropRect = tag
        }
        val ex = MainExecutors.of((this.target as PreviewView).context)
        // Transformation updates are delivered on the main executor, and the callback is given
        // this controller, the camera and the request.
        pxUnits.setTransformationListener(ex, PreviewCallback(this, camera, pxUnits, 9))
        val referenceManager = this.target as PreviewView
        val currentImplementation = referenceManager.e
        val implementationMode = referenceManager.d
        // A new implementation is built unless the current one is already a
        // SurfaceViewImplementation and PreviewView.b returns false. When b is true a
        // TextureViewImplementation is created, otherwise a SurfaceViewImplementation; either way
        // it is built from the PreviewView and its v field.
        if (currentImplementation !is SurfaceViewImplementation || PreviewView.b(pxUnits, implementationMode)) {
            val ctx = this.target as PreviewView
            val windowInfo2: PreviewImplementation
            if (PreviewView.b(pxUnits, ctx.d)) {
                val referenceManager1 = this.target as PreviewView
                val windowInfo = TextureViewImplementation(referenceManager1, referenceManager1.v)
                windowInfo2 = windowInfo
                // The fresh texture implementation starts with its surface marked as not released
                // and with an empty pending reference.
                windowInfo.surfaceReleased = false
                windowInfo.pendingReference = AtomicReference()
            } else {
                val referenceManager1 = this.target as PreviewView
                windowInfo2 = SurfaceViewImplementation(referenceManager1, referenceManager1.v)
            }
            ctx.e = windowInfo2
        }
        // Reads observerOwner.e, so it must run after the implementation choice above. The
        // observer is stored in l0 and added to the camera's state observable on the main
        // executor.
        val observerOwner = this.target as PreviewView
        val policiesAndConsents = StreamStateObserver(
            camera.getCameraInfo(),
            observerOwner.k0,
            observerOwner.e
        )
        val finalListener = this.target as PreviewView
        finalListener.l0.set(policiesAndConsents)
        val fallbackExecutor = MainExecutors.of((this.target as PreviewView).context)
        camera.getStateObservable().addObserver(fallbackExecutor, policiesAndConsents)
        (this.target as PreviewView)
            .e
            .attachSurfaceRequest(pxUnits, PreviewCallback(this, policiesAndConsents, camera, 10))
        // indexOfChild returns -1 only when i is not yet a child, so repeated surface requests add
        // it once.
        val container = this.target as PreviewView
        if (container.indexOfChild(container.i) == -1) {
            val parent = this.target as PreviewView
            parent.addView(parent.i)
        }
    }

    /**
     * Clears isCapturing before the handling coroutine starts. The work runs in the activity's
     * lifecycle scope, and the completion handler receives the image and raw result whether the
     * job finishes normally or is cancelled.
     */
    fun onImageCaptured(
        requestId: UUID, imageMeta: ImageMeta, image: ScanSessionController,
        rawResult: RawResult?
    ) {
        val activity = target as ScanProActivity
        activity.isCapturing = false
        image.toString()
        rawResult.toString()
        requestId.toString()
        val capture = activity.lifecycleScope.launch {
            activity.handleCapturedImage(requestId, imageMeta, image, rawResult)
        }
        capture.invokeOnCompletion(DispatchFunction1(image, 22, rawResult))
    }

    /**
     * Returns the larger of the reported maximum digital zoom and 1.0, so a reported 0.5 gives 1.0
     * and 8.0 gives 8.0; a missing value also gives 1.0, equal to getMinZoom.
     */
    override fun getMaxZoom(): Float {
        val settings = (this.target as CharacteristicsCompat)
        val maxZoom = settings.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) as Float?
        if (maxZoom != null) {
            val value = kotlin.math.max(maxZoom, 1.0f)
            return value
        }
        return 1.0f
    }

    override fun addRequestOption(builder: ConfigBuilder) {}

    /**
     * target must be a ConstraintLayout for this to succeed.
     */
    override fun getRoot(): View = this.target as ConstraintLayout

    override fun getMinZoom(): Float = 1.0f

    /**
     * Copies sensor characteristics into the scan activity and fills its focus, shutter and ISO
     * sliders. The !! reads throw if the minimum focus distance, the exposure time range or the
     * sensitivity range is missing.
     */
    fun onCameraInfo(cameraInfo: InternalCameraInfo, camera2Info: CameraInfoInterop) {
        val scanActivity = target as ScanProActivity
        // A missing sensor orientation is stored as 0.
        scanActivity.sensorRotation = camera2Info.getCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION) as Int?
            ?: 0

        // A missing rect, or one whose width is zero or negative, is stored as null.
        val maybeRect = camera2Info.getCharacteristic(CameraCharacteristics.SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE) as Rect?
        scanActivity.activeArrayRect = maybeRect?.takeIf { it.width() > 0 }
        scanActivity.activeArrayRect.toString()

        // Focus distances from 0 up to the minimum focus distance in 30 equal steps
        val minFocusDist = camera2Info.getCharacteristic(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)!!
        // Worked example: a minimum focus distance of 10 gives 0, 0.333…, 0.667… and so on up to
        // 10 at index 30, while a lens reporting 0 gives 31 zeros.
        val nearBoundary = (minFocusDist as Number).toFloat()
        val values = ArrayList<Float>(31)
        for (i in 0..30) {
            values.add(i * nearBoundary / 30)
        }
        val immutableValues = kotlin.collections.l0_2(values)
        scanActivity.cachedResult1 = immutableValues

        val focusSlider = scanActivity.binding.exposureControl.sliderFocus
        // Icons are pinned to index 0 and to the last index of the stored list, so the two ends of
        // the slider carry the near and far markers.
        focusSlider.setItems(
            immutableValues,
            kotlin.collections.i0_2.e(
                Pair(0, R.drawable.ic_focus_near),
                Pair((scanActivity.cachedResult1 as List<*>).size - 1, R.drawable.ic_focus_far)
            )
        )

        // Shutter speeds as 1/x seconds, kept if the sensor supports the exposure time
        @Suppress("UNCHECKED_CAST")
        val exposureRange = camera2Info.getCharacteristic(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)!! as Range<Long>
        // Candidates are shutter denominators, running from 1/8000 s down to 1 s.
        val exposureCandidates = arrayOf(
            8000.0f, 6400.0f, 5000.0f, 4000.0f, 3200.0f, 2500.0f, 2000.0f, 1600.0f, 1250.0f, 1000.0f,
            800.0f, 640.0f, 500.0f, 400.0f, 320.0f, 250.0f, 200.0f, 160.0f, 125.0f, 100.0f,
            80.0f, 60.0f, 50.0f, 40.0f, 30.0f, 25.0f, 20.0f, 15.0f, 13.0f, 10.0f,
            8.0f, 6.0f, 5.0f, 4.0f, 3.3333333f, 2.5f, 2.0f, 1.6666666f, 1.25f, 1.0f
        )
        val exposureBreakpoints = ArrayList<Float>()
        for (value in kotlin.collections.r_2.f(exposureCandidates)) {
            // 1e9 divided by the denominator is the exposure time in nanoseconds; for example, 250
            // gives 4,000,000 ns. A candidate is kept only if that time lies within the sensor's
            // range, and the slider holds the denominators, not the times.
            val invExposure = (1E9f / value).toLong()
            if (exposureRange.contains(invExposure)) {
                exposureBreakpoints.add(value)
            }
        }
        scanActivity.cachedResult2 = exposureBreakpoints
        // A null second argument gives this slider no icon markers, unlike the focus slider.
        scanActivity.binding.exposureControl.sliderExposure.setItems(scanActivity.cachedResult2 as List<*>, null)

        @Suppress("UNCHECKED_CAST")
        val isoRange = camera2Info.getCharacteristic(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)!! as Range<Int>
        val isoCandidates = arrayOf(
            25.0f, 30.0f, 40.0f, 50.0f, 60.0f, 80.0f, 100.0f, 125.0f, 160.0f, 200.0f,
            250.0f, 320.0f, 400.0f, 500.0f, 640.0f, 800.0f, 1000.0f, 1250.0f, 1600.0f, 2000.0f,
            2500.0f, 3200.0f, 4000.0f, 5000.0f, 6400.0f, 8000.0f, 10000.0f, 12800.0f, 16000.0f, 20000.0f,
            25600.0f, 51200.0f, 102400.0f, 204800.0f, 409600.0f
        )
        val isoValues = ArrayList<Float>()
        for (value in kotlin.collections.r_2.f(isoCandidates)) {
            // Candidates are truncated to Int before the range check; for example, a sensitivity
            // range of 50..3200 keeps 50 through 3200.
            val iso = value.toInt()
            if (isoRange.contains(Integer.valueOf(iso))) {
                isoValues.add(value)
            }
        }
        scanActivity.cachedResult3 = isoValues
        val gainSlider = scanActivity.binding.exposureControl.sliderIso
        gainSlider.setItems(scanActivity.cachedResult3 as List<*>, null)
    }

    /**
     * target must be a MeasurementComponent. actionType 1 selects verbose and 4 selects debug; 2
     * and 5 select from the error and warning families respectively, and any other value selects
     * info.
     */
    fun log(
        actionType: Int,
        path: String,
        params: List<Any?>,
        isDirectory: Boolean,
        isSymbolicLink: Boolean
    ) {
        val component = target as MeasurementComponent

        // Reads the service's logger, checking that it has been initialized
        fun logger(): Logger {
            // Every branch fetches the logger through this function, so checkInitialized runs
            // before any writer is chosen.
            val logger = (component.service as MeasurementService).logger
            MeasurementService.checkInitialized(logger)
            return logger
        }

        val shape: LogWriter = when (actionType) {
            1 -> logger().verbose
            2 -> {
                // isDirectory is tested before isSymbolicLink: a directory gets the service
                // writer, a non-link gets the internal writer, and a link gets the plain writer.
                if (isDirectory) {
                    logger().serviceError
                } else {
                    if (!isSymbolicLink) {
                        logger().internalError
                    } else {
                        logger().error
                    }
                }
            }
            4 -> logger().debug
            5 -> {
                if (isDirectory) {
                    logger().serviceWarning
                } else {
                    if (!isSymbolicLink) {
                        logger().internalWarning
                    } else {
                        logger().warning
                    }
                }
            }
            else -> logger().info
        }

        // One to three params are passed as arguments, with the three-argument variant taking path
        // first. An empty list, or one with more than three entries, logs only the path.
        when (params.size) {
            1 -> shape.logWithArg(params[0], path)
            2 -> shape.logWithTwoArgs(params[0], params[1], path)
            3 -> shape.logWithThreeArgs(path, params[0], params[1], params[2])
            else -> shape.log(path)
        }
    }

    /**
     * Builds face-detector options from the fields of options: i, e, v and d each select the
     * richer mode only when equal to 2, and any other value selects the none or fast mode.
     * Tracking and minimum face size are copied as they are.
     */
    fun logEvent(options: kg, contentType: ob_2, visualElementType: nb_2) {
        val b = OptionSet(1, false)
        val classMode = options.i
        if (classMode == 2) {
            b.classificationMode = sa_2.ALL_CLASSIFICATIONS
        } else {
            b.classificationMode = sa_2.NO_CLASSIFICATIONS
        }
        val lmark = options.e
        if (lmark == 2) {
            b.landmarkMode = ua_2.ALL_LANDMARKS
        } else {
            b.landmarkMode = ua_2.NO_LANDMARKS
        }
        val contour = options.v
        if (contour == 2) {
            b.contourMode = ta_2.ALL_CONTOURS
        } else {
            b.contourMode = ta_2.NO_CONTOURS
        }
        val perf = options.d
        if (perf == 2) {
            b.performanceMode = va_2.ACCURATE
        } else {
            b.performanceMode = va_2.FAST
        }
        b.trackingEnabled = options.X
        b.minFaceSize = options.w
        val sa = wa_2(b)
        // mobile is 1 only for OPTIONAL_MODULE_FACE_DETECTION_CREATE and 0 otherwise, and it
        // travels as the second part of the holder.
        val mobile = if (contentType == ob_2.OPTIONAL_MODULE_FACE_DETECTION_CREATE) 1 else 0

        // target must be cg_2; its e field is read as an OptionalValue and its i field as a map
        // from event type to the last send time.
        val secureShared = target as cg_2
        val secureUsage = secureShared.e as OptionalValue
        @Suppress("UNCHECKED_CAST")
        val secureUsageMap = secureShared.i as HashMap<ob_2, Long>

        // Each event type is logged at most once every 30 seconds
        val now = SystemClock.elapsedRealtime()
        // Worked example: an event last sent at 10,000 ms with now at 35,000 is 25,000 ms old and
        // is dropped. A dropped call returns before the map is updated, so it does not extend the
        // window.
        val isExpired = secureUsageMap[contentType] == null ||
            now - secureUsageMap[contentType]!! > TimeUnit.SECONDS.toMillis(30L)
        if (!isExpired) return

        // The timestamp is recorded before the event is built and scheduled, so the throttle
        // applies even though the send itself runs later on another thread.
        secureUsageMap[contentType] = now
        val wrapped = MultiTypeHolder(
            a0_2().apply {
                this.i = ra_2(
                    ScanSessionConfig(10, false).apply {
                        this.options = sa
                        this.eventDetail = visualElementType
                    }
                )
            },
            mobile
        )

        // When secureUsage holds a value, that value is used as the version string; otherwise it
        // is resolved from g on this call.
        val isInitialized = secureUsage.isPresent()
        val versionSuffix = if (!isInitialized) {
            VersionResolver.INSTANCE.resolve(secureShared.g)
        } else {
            secureUsage.get() as String
        }

        // The send is only scheduled here, and this method returns without waiting for it.
        BackgroundExecutor.INSTANCE.execute(
            ag_2(secureShared, wrapped, contentType, versionSuffix, 0)
        )
    }

    override fun resetZoom() = Unit

    /**
     * Maps numeric codes to states: for example, -30 becomes TCF, both 0 and -20 become API, and
     * an unlisted code such as 10 becomes UNSET. target must be the consent EnumMap.
     */
    fun setStateFromCode(consentType: ConsentType, consentState: Int) {
        val label = when (consentState) {
            -30 -> ConsentState.TCF
            0, -20 -> ConsentState.API
            30 -> ConsentState.INITIALIZATION
            -10 -> ConsentState.MANIFEST
            else -> ConsentState.UNSET
        }
        @Suppress("UNCHECKED_CAST")
        (target as EnumMap<ConsentType, ConsentState>)[consentType] = label
    }

    /**
     * Replaces any state already stored for this consent type.
     */
    fun setState(consentType: ConsentType, consentState: ConsentState) {
        @Suppress("UNCHECKED_CAST")
        (target as EnumMap<ConsentType, ConsentState>)[consentType] = consentState
    }

    /**
     * Copies the edit text into viewModel.inputText; when there is no view model the text is
     * discarded.
     */
    override fun onInputConfirmed() {
        val projectSettingsState = this.target as ProjectSettingsState
        val editTextContent = projectSettingsState.editTextThree.text.toString()
        val viewModel = projectSettingsState.viewModel
        if (viewModel != null) {
            viewModel.inputText = editTextContent
        }
    }

    /**
     * target must be a MultiTypeHolder whose first part is a DataSource and whose second part is
     * an ObjectHolder.
     */
    override fun get(): Any = ProviderResult(
        (target as MultiTypeHolder).first as DataSource,
        (target as MultiTypeHolder).second as ObjectHolder
    )

    /**
     * For type 11 the result is '1' followed by each ConsentType's state code in enum declaration
     * order, with missing entries written using UNSET's code. For example, three types with
     * single-digit codes give a four-character string.
     */
    override fun toString(): String {
        when (type) {
            11 -> {
                val stringBuilder = StringBuilder()
                stringBuilder.append('1')
                for (pattern in ConsentType.values()) {
                    @Suppress("UNCHECKED_CAST")
                    val value = (target as EnumMap<ConsentType, ConsentState>)[pattern]
                    val versionCode = (value ?: ConsentState.UNSET).code
                    stringBuilder.append(versionCode)
                }
                return stringBuilder.toString()
            }
            else -> return super.toString()
        }
    }

    companion object {
        /**
         * Type 18 yields a null target, which hideKeyboard accepts but which makes the other
         * methods' non-null casts throw; any type not listed gets an empty LinkedHashSet.
         */
        private fun createTarget(type: Int): Any? {
            return when (type) {
                9 -> ModelCache(500L)
                11 -> EnumMap<ConsentType, ConsentState>(ConsentType::class.java)
                18 -> null
                20 -> OptionalValue()
                else -> LinkedHashSet<Any>()
            }
        }
    }
}
