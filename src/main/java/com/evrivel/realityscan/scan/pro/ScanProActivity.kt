/*
 * Runs the pro-mode camera capture screen: a tap or an auto-capture trigger calls captureAt, which
 * reserves an id, may fire a single flash and starts a picture through the ProCameraSetup
 * delegate. The delegate's capture listener clears isCapturing and launches processCapture.
 * processCapture loads the frame, may run face detection and mask segmentation, and adds the
 * capture to the current project. captureIds is the shared set whose size drives
 * scanState.photoCount, so the photo limit counts captures still in flight; project syncs rebuild
 * it and removal actions prune it. binding is assigned in initViews and read by onCreate after
 * super.onCreate returns, so initViews must have run by then.
 */
package com.evrivel.realityscan.scan.pro

import app.camera5.GravitySensor
import android.animation.ValueAnimator
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.view.PreviewView
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.lifecycle.lifecycleScope
import app.onboarding.getApi
import app.onboarding.getPrefs
import com.evrivel.realityscan.api.functions.UcsApi
import app.camera4.CameraCalibration as CaptureMetadata
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.CapturesRemoved
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectAction
import com.evrivel.realityscan.project.data.addCapture
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.util.BackPressHandler
import com.evrivel.realityscan.util.CompositeAutoCapture
import com.evrivel.realityscan.util.DebouncedSetter
import com.evrivel.realityscan.util.ObservableSet
import com.evrivel.realityscan.util.ChangeNotifier
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.l4
import com.google.android.gms.internal.mlkit_vision_face_bundled.t0_2
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import app.scan.ui.ScanProActivityBinding as ActivityScanProBinding
import app.scan.ui.ScanProPopupBinding as ViewContextmenuCameraBinding
import app.popup.FilterPopupHolder
import app.popupmenu.BasePopupHolder
import app.camera5.RenderScriptImageFilter
import app.camera5.ScanProActions
import app.camera5.ScanProLabelFormatter
import app.camera5.ScanProUpdateAction
import androidx.appcompat.app.AlertDialog
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import app.ui2.PanelSwitcher
import app.camera5.OrientationTracker
import app.camera5.AutoExposureMode
import procamera.CameraController
import app.camera5.CameraLifecycleObserver
import app.camera5.CaptureControls
import app.camera5.NoImageCaptureSettings
import app.camera5.ScanImageSource
import app.camera5.ImageMeta
import app.camera5.InstallIntentHolder
import app.camera5.MaskSegmenter
import app.camera5.ProCameraSetup
import app.camera5.RawResult
import app.camera5.ScanProcessingException
import app.camera5.IntervalCaptureStatus
import reminder.CaptureReminder
import app.scan.Controllable as AutoCapture
import app.scan.RunningState
import app.scan.ScanBaseActivity
import app.scan.ShutterEffect
import com.evrivel.realityscan.scan.AutoCaptureTimed
import app.ui.bindExpansionListeners

class ScanProActivity : ScanBaseActivity() {
    lateinit var binding: ActivityScanProBinding
    lateinit var panelSwitcher: PanelSwitcher
    lateinit var cameraController: CameraController
    lateinit var shutterEffect: ShutterEffect
    lateinit var orientationHelper: GravitySensor

    /**
     * A set of all capture ids in the current project.
     */
    lateinit var captureIds: ObservableSet<String>

    /**
     * Orientation-based auto-capture; it is index 0 in the composite built in onCreate and is the
     * one activated there.
     */
    lateinit var autoCapturePro: OrientationTracker
    lateinit var timedAutoCapture: AutoCaptureTimed
    /**
     * Composite of autoCapturePro and timedAutoCapture; onCreate forwards every preview touch to
     * it.
     */
    override lateinit var autoCapture: CompositeAutoCapture

    /**
     * Keeps track if [captureAt] is in progress, so that multiple taps within a short period of time
     * do not start more than one capture.
     */
    var isCapturing: Boolean = false

    /**
     * Sensor rotation in degrees, used to rotate the principal point in buildCaptureMetadata; 0
     * skips the rotation.
     */
    var sensorRotation: Int = 0
    /**
     * When null, buildCaptureMetadata leaves the zoom ratio, principal point and skew all null.
     */
    var activeArrayRect: Rect? = null
    /**
     * Created by processCapture on the first capture that needs masks, reused by later ones and
     * closed in onDestroy.
     */
    var maskSegmenter: MaskSegmenter? = null

    val captureDelegate = ProCameraSetup(this)

    /**
     * Runs linearly from 0 to 1 using the shared companion interpolator; the animator is built on
     * first access.
     */
    val timerAnimator: Lazy<ValueAnimator> = lazy {
        ValueAnimator.ofFloat(0f, 1f).apply { interpolator = linearInterpolator }
    }

    /**
     * Built only on first access, which happens only in processCapture when the user's ML-data
     * preference is on; onDestroy closes it only if it was built.
     */
    val faceDetector: Lazy<FaceDetector> = lazy { FaceDetection.getClient() }

    var isoValues: List<Any> = emptyList()
    var shutterSpeedValues: List<Any> = emptyList()
    var whiteBalanceValues: List<Any> = emptyList()

    override val creatorMode: ProjectCreator = ProjectCreator.ProMode

    override val scanState: CaptureControls = CaptureControls()

    /**
     * Reads and writes the same preference that setAutoCaptureEnabled writes.
     */
    override var isCaptureEnabled: Boolean
        get() = getPrefs().autoCapturePro
        set(value) {
            getPrefs().autoCapturePro = value
        }

    override val cameraId: String?
        get() = captureDelegate.cameraCharacteristics?.cameraId

    override val glView: GLSurfaceView
        get() = binding.surfaceView

    /**
     * Turns one delivered frame into a project capture; any failure removes the id that captureAt
     * reserved, so photoCount drops back.
     */
    suspend fun processCapture(
        id: UUID,
        metadata: ImageMeta,
        frame: ScanImageSource,
        rawResult: RawResult?
    ) {
        // Without a current project, the method returns before the try block.
        val project = currentProject ?: return
        val captureId = id.toString()
        try {
            // The frame is closed in finally even when load or compute throws, so it is released
            // before the slower face and mask work starts.
            val (captureBitmap, rotation) = try {
                frame.load() to frame.compute()
            } finally {
                frame.close()
            }
            // Face detection runs only when there is an account id and that account's store-ML
            // preference is on; otherwise noFaces is false. It is true only when detection ran and
            // found no faces.
            val accountId = (getApi() as UcsApi).getAccountId()
            val noFaces = if (accountId != null && getPrefs().getStoreMlData(accountId)) {
                val faces = faceDetector.value.process(InputImage.fromBitmap(captureBitmap, rotation)).await()
                faces.isEmpty()
            } else {
                false
            }

            // Once the project has captures, it follows anyWithMask so new captures match the
            // existing ones; the first capture uses the intent extra, which defaults to false.
            val useMasks = if (project.hasCaptures()) {
                project.anyWithMask
            } else {
                intent.getBooleanExtra("ScanBaseActivity.use_masks", false)
            }
            val segmenter = if (useMasks) {
                maskSegmenter ?: MaskSegmenter(this).also { maskSegmenter = it }
            } else {
                null
            }
            // Quarter turns to degrees
            val processingRotation = t0_2.a(metadata.gravity) * 90
            val rawFile = rawResult?.file
            val captureMetadata = buildCaptureMetadata(metadata)
            val writer = bitmapWriter
            val forceJpeg = getPrefs().forceJpeg
            val useMaskingFullRes = getPrefs().useMaskingFullRes
            project.addCapture(
                captureId,
                captureBitmap,
                rawFile,
                captureMetadata,
                noFaces,
                false,
                writer,
                rotation,
                forceJpeg,
                segmenter,
                useMaskingFullRes,
                processingRotation
            )

            // The bitmap is recycled only after addCapture returns; the catch block does not
            // recycle it.
            captureBitmap.recycle()
        } catch (throwable: Throwable) {
            // Removing the id fires the ObservableSet callback, which lowers photoCount so the
            // slot can be used again.
            captureIds.remove(id.toString())
            captureProgressManager.remove(captureId)
            // If the coroutine was cancelled, this throws CancellationException, so no error
            // dialog or log is shown for cancelled work.
            coroutineContext.ensureActive()
            Log.e(TAG, "Photo processing failed", throwable)
            // Each failure type gets its own message; only the missing-module case offers an
            // action, which asks the holder to request installation.
            when (throwable) {
                is OutOfMemoryError -> {
                    showError(getString(R.string.scan_error_memoryText))
                    logError("Out of memory error while processing capture", throwable)
                }
                is InstallIntentHolder -> {
                    logError("Background masking modules not installed", throwable)
                    AlertDialog.Builder(this).apply {
                        setTitle(R.string.settings_bgMasking)
                        setMessage(R.string.scan_error_backgroundMaskNotInstalled_message)
                        setPositiveButton(R.string.scan_error_backgroundMaskNotInstalled_button) { _, _ ->
                            throwable.requestInstall(this@ScanProActivity)
                        }
                        setNegativeButton(R.string.general_cancel, null)
                    }.show()
                }
                is ScanProcessingException -> {
                    showError(getString(R.string.scan_error_backgroundMask))
                    logError("Failed to create a mask", throwable)
                }
                else -> {
                    showError(getString(R.string.scan_error_capture))
                    logError("Capture processing failed", throwable)
                }
            }
        }
    }

    /**
     * When capture mode is allowed, this toggles between a RunningState wrapping the current mode
     * and that wrapped previous mode. A new run starts only below the photo limit; for example,
     * with photoLimit 3 and photoCount 3 the state stays unchanged.
     */
    override fun toggleScanMode() {
        val state = scanState
        if (state.captureModeAllowed) {
            val mode = state.autoCapture
            if (mode is RunningState) {
                state.autoCapture = mode.prev
                return
            }
            if (state.photoCount < state.photoLimit) {
                state.autoCapture = RunningState(mode)
            }
            return
        }
        super.toggleScanMode()
    }

    /**
     * Keeps captureIds, and through it photoCount, in step with captures removed from the project.
     */
    override fun onProjectAction(project: LocalProject, action: LocalProjectAction) {
        super.onProjectAction(project, action)
        if (action is CapturesRemoved) {
            for (capture in action.captures) {
                captureIds.remove(capture.capture.id)
            }
        }
    }

    /**
     * Rebuilds captureIds from the stored list before the base handler runs; clearing first drops
     * ids that are no longer in the project.
     */
    override suspend fun handleProjectSync(project: LocalProject) {
        val captureList = project.getCaptureList()
        captureIds.clear()
        for (capture in captureList) {
            captureIds.add(capture.capture.id)
        }
        super.handleProjectSync(project)
    }

    /**
     * While the white-balance layout is visible, back is routed to onToolSelected(WhiteBalance),
     * which deselects the tool if it is active, instead of leaving the screen.
     */
    override fun registerPopCallbacks(stateChangedCallback: ChangeNotifier) {
        super.registerPopCallbacks(stateChangedCallback)
        val backHandler = BackPressHandler(scanState::awbLayoutVisible) {
            onToolSelected(Tool.WhiteBalance)
        }
        onBackPressedDispatcher.addCallback(this, backHandler)
        backHandler.register(stateChangedCallback)
    }

    override fun registerStateCallbacks(stateChangedCallback: ChangeNotifier) {
        super.registerStateCallbacks(stateChangedCallback)
        // Each observer runs the action its state id names (BR ids; ScanProActions picks the action). Id 111 (mode)
        // both switches the panel and resets auto-capture.
        stateChangedCallback.observe(intArrayOf(32), { ScanProActions(this, 1)() })
        stateChangedCallback.observe(intArrayOf(111), { ScanProActions(this, 12)() })
        stateChangedCallback.observe(intArrayOf(111), { ScanProActions(this, 13)() })
        stateChangedCallback.observe(intArrayOf(103), { ScanProActions(this, 14)() })
        stateChangedCallback.observe(intArrayOf(104), { ScanProActions(this, 15)() })
        stateChangedCallback.observe(intArrayOf(101), { ScanProActions(this, 16)() })
        stateChangedCallback.observe(intArrayOf(102), { ScanProActions(this, 17)() })
        stateChangedCallback.observe(intArrayOf(225), { ScanProActions(this, 18)() })
        stateChangedCallback.observe(intArrayOf(60), { ScanProActions(this, 19)() })
        stateChangedCallback.observe(intArrayOf(214), { ScanProActions(this, 20)() })
        stateChangedCallback.observe(intArrayOf(63), { ScanProActions(this, 2)() })
        stateChangedCallback.observe(intArrayOf(65), { ScanProActions(this, 3)() })
        stateChangedCallback.observe(intArrayOf(210, 62), { ScanProActions(this, 4)() })
        stateChangedCallback.observe(intArrayOf(210, 57), { ScanProActions(this, 5)() })
        stateChangedCallback.observe(intArrayOf(210, 176), { ScanProActions(this, 6)() })
        stateChangedCallback.observe(intArrayOf(210), { ScanProActions(this, 7)() })
        stateChangedCallback.observe(intArrayOf(205), { ScanProActions(this, 8)() })
        stateChangedCallback.observe(intArrayOf(206), { ScanProActions(this, 9)() })
        stateChangedCallback.observe(intArrayOf(22), { ScanProActions(this, 11)() })
    }

    /**
     * Resets the crop offset, the bounding-box rotation and the crop slider together, so the
     * slider shows the same zero the state holds.
     */
    override fun applyScene() {
        cropOffset = 0f
        scanState.boundingBoxState.bbRotation = 0f
        binding.crop.slider.value = 0f
    }

    /**
     * Returns true only when a picture request was launched. It refuses when there is no project,
     * when the photo limit is reached or while a previous capture has not yet delivered its frame.
     */
    override fun captureAt(requestId: UUID?, trigger: Int): Boolean {
        val project = currentProject
        if (project != null) {
            val state = scanState
            if (state.photoCount >= state.photoLimit) {
                Log.i(TAG, "Can't capture, " + state.photoLimit + " captures reached")
                return false
            }
            // Set here and cleared by the capture listener in onCreate when the frame arrives, or
            // further below when the start fails.
            if (isCapturing) {
                Log.i(TAG, "Can't capture, already capturing")
                return false
            }
            isCapturing = true
            // A caller-supplied id is kept, so the caller can match this capture with the result
            // later.
            val id = requestId ?: UUID.randomUUID()
            val tempFolder = project.tempDir
            val setup = captureDelegate
            val imageCapture = setup.imageCapture
            val started = run {
                if (imageCapture == null) {
                    return@run false
                }
                val settings = setup.cameraSettings
                // A single flash is requested only when flash is on and the torch is off. While
                // flashFired is true, the start fails and isCapturing is released.
                if (settings.flashActive && !settings.torchActive) {
                    val cameraControl = setup.cameraControl
                    if (cameraControl == null || setup.flashFired) {
                        return@run false
                    }
                    setup.flashFired = true
                    val options = CaptureRequestOptions.Builder()
                        .setCaptureRequestOption(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE)
                    // FLASH_STRENGTH_LEVEL exists only from API 35. It is set only when the
                    // maximum strength is above 1, since a maximum of 1 leaves no level to choose.
                    if (Build.VERSION.SDK_INT >= 35) {
                        if ((setup.maxFlashStrength ?: 0) > 1) {
                            options.setCaptureRequestOption(
                                CaptureRequest.FLASH_STRENGTH_LEVEL,
                                setup.maxFlashStrength!!
                            )
                        }
                    }
                    cameraControl.addCaptureRequestOptions(options.build())
                }
                // Runs in the activity's lifecycle scope, so the request is cancelled with the
                // activity; the result comes back through captureListener.
                setup.activity.lifecycleScope.launch {
                    setup.takePicture(imageCapture, tempFolder, id)
                }
                true
            }
            if (started) {
                val captureId = id.toString()
                // Adding the id before processing raises photoCount at once, so quick repeated
                // captures cannot pass photoLimit.
                captureIds.add(captureId)
                // The preview snapshot is taken only while the stream is live; otherwise
                // lastCapture keeps its previous value.
                if (binding.previewView.previewStreamState.value == PreviewView.StreamState.STREAMING) {
                    val bitmap = binding.previewView.bitmap
                    state.lastCapture = Pair(captureId, bitmap)
                }
                shutterEffect.animator.start()
                return true
            }
            isCapturing = false
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val state = scanState

        // The reminder's flag is driven through a DebouncedSetter built with the value true and a
        // one-minute duration. setValue(false) is called at start and whenever state id 141
        // changes. Every change of the flag, or of the listed state ids, runs reminder.update()
        // again.
        val reminder = CaptureReminder()
        reminder.context = this
        reminder.scanState = state
        val reminderState = NoImageCaptureSettings()
        reminder.state = reminderState
        val noImageProperty = reminderState::noImageCapturedFor1Minute
        val setter = noImageProperty::set
        val timer = DebouncedSetter(setter, true, lifecycleScope, 1.toDuration(DurationUnit.MINUTES))
        reminder.timer = timer
        reminderState.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                reminder.update()
            }
        })
        val reminderCallback = ChangeNotifier()
        reminderCallback.observe(intArrayOf(141), { timer.setValue(false) })
        reminderCallback.observe(intArrayOf(111, 94, 142, 141, 45), { reminder.update() })
        state.addOnPropertyChangedCallback(reminderCallback)
        timer.setValue(false)

        IntervalCaptureStatus(this, state)

        cameraController = CameraController(this) { tool: Tool -> onToolSelected(tool) }
        shutterEffect = ShutterEffect(binding.pro.captureBar.shutterButton, binding.surfaceViewCaptureEffect)
        orientationHelper = GravitySensor(this)

        // photoCount is always the size of this set, updated on every property change the set
        // reports.
        val ids = ObservableSet<String>()
        ids.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) { state.photoCount = ids.size }
        })
        captureIds = ids

        // Both auto-capture sources take photos through captureAt with no request id and trigger
        // 0.
        val triggerCapture = { captureAt(null, 0) }
        autoCapturePro = OrientationTracker(this, ScanProUpdateAction(this, 1))
        val timerActive = { state.timedCaptureActive }
        timedAutoCapture = AutoCaptureTimed(triggerCapture, timerActive, ScanProUpdateAction(this, 2))
        val inner = arrayOf<AutoCapture>(autoCapturePro, timedAutoCapture)
        val composite = CompositeAutoCapture()
        composite.inner = inner
        if (inner.isEmpty()) {
            throw IllegalArgumentException("At least one AutoCapture must be provided")
        }
        autoCapture = composite
        composite.activate(0)

        // Returning false leaves the touch unconsumed, so the preview view still handles it after
        // auto-capture sees it.
        binding.previewView.setOnTouchListener { _, event ->
            autoCapture.reportTouch(event)
            false
        }
        binding.pro.isoTextView.textTransformer = ScanProLabelFormatter(this, 1)
        binding.pro.shutterTextView.textTransformer = ScanProLabelFormatter(this, 0)
        // Restores the resolution saved by onSaveInstanceState in Size's "WxH" string form, for
        // example "4032x3024", and falls back to the preference on a fresh start.
        val resolution = savedInstanceState?.getString(STATE_RESOLUTION)?.let(Size::parseSize)
            ?: getPrefs().captureResolution

        val previewView = binding.previewView
        // isCapturing is cleared as soon as a frame arrives, so the next capture may start while
        // this one is still being processed.
        val captureListener: (UUID, ImageMeta, ScanImageSource, RawResult?) -> Unit =
            { id, metadata, frame, rawResult ->
                isCapturing = false
                lifecycleScope.launch { processCapture(id, metadata, frame, rawResult) }
            }
        val setup = captureDelegate
        val owner = setup.activity
        setup.previewView = previewView
        setup.captureResolution = resolution
        setup.captureListener = captureListener
        (resolution ?: "default").toString()
        // Each camera-setting change is pushed to the camera through the matching apply call on
        // the delegate.
        val settings = setup.cameraSettings
        val settingsCallback = ChangeNotifier()
        settingsCallback.observe(intArrayOf(61), { setup.applyFocus() })
        settingsCallback.observe(intArrayOf(56), { setup.applyExposure() })
        settingsCallback.observe(intArrayOf(225), { setup.applyWhiteBalance() })
        settingsCallback.observe(intArrayOf(76), { setup.applyFlash() })
        settingsCallback.observe(intArrayOf(215), { setup.applyTorch() })
        settings.addOnPropertyChangedCallback(settingsCallback)
        owner.lifecycle.addObserver(CameraLifecycleObserver(setup))
    }

    /**
     * Writes the same preference that backs isCaptureEnabled.
     */
    override fun setAutoCaptureEnabled(enabled: Boolean) {
        getPrefs().autoCapturePro = enabled
    }

    override fun onDestroy() {
        super.onDestroy()
        maskSegmenter?.close()
        if (faceDetector.isInitialized()) {
            faceDetector.value.close()
        }
    }

    /**
     * Measures the popup with UNSPECIFIED specs to get its natural size, then centres it under the
     * button. For example, a 120-pixel button and a 200-pixel popup give xOffset -40.
     */
    fun onMoreControls(menuButton: View) {
        val popupHolder = FilterPopupHolder()
        val handler = BasePopupHolder(popupHolder, this)
        val contextMenu = ViewContextmenuCameraBinding.inflate(layoutInflater).apply {
            cameraState = scanState
            eventHandler = handler
        }
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        contextMenu.root.measure(measureSpec, measureSpec)
        val xOffset = (menuButton.width - contextMenu.root.measuredWidth) / 2
        val yOffset = b4_2.a(this, 6.0f).toInt()
        val content = contextMenu.root
        // The last argument makes the window focusable; the holder gets the window so the popup
        // can be dismissed through it.
        val window = PopupWindow(content, content.measuredWidth, contextMenu.root.measuredHeight, true)
        popupHolder.popupWindow = window
        window.showAsDropDown(menuButton, xOffset, yOffset, Gravity.START)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only when a resolution is set; on restore, onCreate falls back to the preference
        // otherwise.
        captureDelegate.captureResolution?.let {
            outState.putString(STATE_RESOLUTION, it.toString())
        }
    }

    /**
     * Converts the lens intrinsics in ImageMeta to sensor-normalized values. Index 0 is used as
     * the focal length, 2 and 3 as the principal point and 4 as the skew.
     */
    fun buildCaptureMetadata(data: ImageMeta): CaptureMetadata {
        val rect = activeArrayRect
        val intrinsics = data.lensIntrinsicCalibration
        val intrinsicZoomRatio: Float?
        val principalPointPixels: Pair<Float, Float>?
        val skewCoefficient: Float?

        if (rect != null && intrinsics != null) {
            val maxSide = max(rect.width(), rect.height())
            val focalPixels = intrinsics[0]
            // For example, a focal length of 3000 on a 4000x3000 active array gives 3000 / 4000 =
            // 0.75. A focal length of 0 or less gives null.
            intrinsicZoomRatio = if (focalPixels > 0f) focalPixels / maxSide else null

            val posXVal = intrinsics[2]
            principalPointPixels = if (posXVal >= 0f && intrinsics[3] >= 0f) {
                // Normalize to the max side of the sensor.
                val normalizedPosX = (posXVal - rect.width() / 2) / maxSide.toFloat()
                val normalizedPosY = (intrinsics[3] - rect.height() / 2) / maxSide.toFloat()

                // Converts the rotation to radians and rotates the point. At 90 degrees, (0.025,
                // 0.01) becomes (-0.01, 0.025).
                val theta = sensorRotation.toFloat() / 180.0 * Math.PI
                if (theta == 0.0) {
                    Pair(normalizedPosX, normalizedPosY)
                } else {
                    Pair(
                        (cos(theta) * normalizedPosX - sin(theta) * normalizedPosY).toFloat(),
                        (sin(theta) * normalizedPosX + cos(theta) * normalizedPosY).toFloat()
                    )
                }
            } else {
                null
            }
            skewCoefficient = intrinsics[4]
        } else {
            intrinsicZoomRatio = null
            principalPointPixels = null
            skewCoefficient = null
        }

        // Appends one 0 coefficient; for example, 5 lens coefficients become 6. With no distortion
        // data the value stays null.
        val distortionCoefficients = data.lensDistortion?.let { floatArrayOf(*it, 0.0f) }
        distortionCoefficients?.joinToString()
        principalPointPixels.toString()

        return CaptureMetadata(
            null,
            null,
            data.gravity,
            intrinsicZoomRatio,
            principalPointPixels,
            skewCoefficient,
            distortionCoefficients
        )
    }

    /**
     * Picks one of three string formats. Values at or below 1 use their inverse; for example, 0.25
     * gives 4.0, which is passed to l4.a with its Math.rint value and a 0.0001 tolerance.
     */
    fun formatExposureValue(value: Float): String {
        if (value <= 1.0f) {
            val inverse = 1.0f / value
            if (l4.a(inverse, Math.rint(inverse.toDouble()).toFloat(), 0.0001f)) {
                return getString(R.string.scan_pro_exposure_value_whole, inverse)
            }
        }
        if (value < 4.0f && !l4.a(value, Math.rint(value.toDouble()).toFloat(), 0.0001f)) {
            return getString(R.string.scan_pro_exposure_value_decimal, 1.0f / value)
        }
        return getString(R.string.scan_pro_exposure_value_fraction, value)
    }

    /**
     * Selecting a different tool activates it; selecting the active tool again deactivates it and
     * resets that tool's setting to automatic.
     */
    fun onToolSelected(selectedTool: Tool) {
        val state = scanState
        if (state.toolActive != selectedTool) {
            // A camera reporting no AWB regions cannot use a white-balance point, so that support
            // flag is turned off.
            if (selectedTool == Tool.WhiteBalance && captureDelegate.camera != null) {
                val awbRegions =
                    captureDelegate.cameraCharacteristics?.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB)
                        ?: 0
                if (awbRegions <= 0) {
                    state.awbPointSupported = false
                }
            }
            // With no camera bound and the white-balance lock on, selecting white balance only
            // clears the lock and leaves the active tool unchanged.
            if (captureDelegate.camera == null && selectedTool == Tool.WhiteBalance && state.whiteBalanceLock) {
                state.whiteBalanceLock = false
                return
            }
            state.toolActive = selectedTool
            if (selectedTool == Tool.TimedCapture) {
                state.timedCaptureActive = true
            }
            return
        }
        state.toolActive = null
        when (selectedTool) {
            Tool.Focus -> state.manualFocusDistance = null
            Tool.Exposure -> state.manualExposure = AutoExposureMode.Default
            Tool.WhiteBalance -> state.whiteBalanceLock = false
            Tool.TimedCapture -> state.timedCaptureActive = false
        }
    }

    override fun isCaptureAllowed(trigger: Int): Boolean {
        // The trigger is ignored. Capture is allowed only while rendering is in capture mode.
        return scanState.mode == RenderMode.Capture
    }

    override fun initViews() {
        val dataBinding = DataBindingUtil.setContentView<ActivityScanProBinding>(
            this,
            R.layout.activity_scan_pro
        )
        binding = dataBinding
        com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2.b(binding.root, false)
        binding.cameraState = scanState
        binding.eventHandler = this
        val scope = lifecycleScope
        // Panel order sets the indices: 0 is capture, 1 is review and 2 is crop, matching the
        // order of the screen names bound below.
        val panels = arrayOf(
            binding.pro.panelCapturePro,
            binding.review.panelLayout,
            binding.crop.panelLayout
        )
        panelSwitcher = PanelSwitcher(scope, *panels)
        panelSwitcher.bindExpansionListeners(ScreenName.Capture, ScreenName.Review, ScreenName.CaptureArea)
        val offset = ScanProUpdateAction(this, 0)
        panelSwitcher.listener = { offset(it) }
        // Starts on the capture panel; the listener passes each panel change to update action 0.
        panelSwitcher.selectPanel(0, false)
    }

    companion object {
        /**
         * Bundle key for the capture resolution, stored in Size's string form.
         */
        private const val STATE_RESOLUTION = "capture_resolution"
        private const val TAG = "ScanProActivity"

        /**
         * Shared by timerAnimator so each instance uses the same linear timing.
         */
        val linearInterpolator = LinearInterpolator()
    }

    // Members the state actions (ScanProActions) use.
    /** The focus peaking analyzer, made on first use (action 10). */
    val lazyTransformer: Lazy<app.camera5.RenderScriptImageFilter> =
        lazy { ScanProActions(this, 10)() as app.camera5.RenderScriptImageFilter }
}
