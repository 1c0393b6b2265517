package com.evrivel.realityscan.scan.ar

import android.graphics.Rect
import android.media.Image
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import arscan.ArActivityCallback
import arscan.ArActivityListener
import app.arcamera.ArCameraSetup
import app.arcamera.ArCaptureState
import arscan.ArImageCapture
import app.arcamera.AutoCaptureController
import app.arcamera.CaptureCoroutine
import app.arcamera.CaptureIdCoroutine
import app.arcamera.GuidanceOverlay
import arscan.ScanArArCaptureCallback
import arscan.ScanArFrameListener
import arscan.ScanArLifecycleObserver
import app.camera4.CameraCalibration
import camera.ScanArArCoreCallback
import camera.ScanArCameraDeviceCallback
import app.project.ui.ScanCaptureCoroutine
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.project.data.CapturesRemoved
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.project.data.ProjectDataSource
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.util.CallbackAdapter
import com.evrivel.realityscan.util.ObservableMap
import com.evrivel.realityscan.util.StateChangedCallback
import com.evrivel.realityscan.util.YuvBitmapConverter
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.mlkit_vision_face_bundled.c0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.d0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.sf_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.t0_2
import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import app.scan.ui.ScanArBaseBinding
import app.scan.ui.ServiceDispatcher
import geometry.Quaternion
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import mathutil.vector3
import app.ui2.PanelSwitcher
import panels.ScanStateListener
import preview.ScanArCameraSetupListener
import app.scan.CaptureViewModel
import app.scan.Controllable
import app.scan.ScanBaseActivity
import app.scan.ShutterEffect
import app.ui.ScanCoroutine
import scanui.bindExpansionListeners
import services.getAnalytics
import services.getApi
import services.getPrefs
import support.ScreenSizeHelper
import java.util.ConcurrentModificationException
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.time.Duration
import kotlin.time.DurationUnit

class ScanArActivity : ScanBaseActivity() {

    private val viewState = ArCaptureState()
    private lateinit var binding: ScanArBaseBinding
    private var arSessionHolder: ArCameraSetup? = ArCameraSetup(this)
    private lateinit var captureEffect: ShutterEffect
    private lateinit var captureIdsMap: ObservableMap
    private lateinit var screenHelper2: ScreenSizeHelper
    private lateinit var lowResConverter: YuvBitmapConverter
    private lateinit var hiResConverter: YuvBitmapConverter
    private lateinit var panelSwitcher: PanelSwitcher

    private var cropRect: Rect? = null
    private var cameraRotation = 0
    private var captureLoop: AutoCaptureController? = null

    override fun initViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_scan_ar)
        g0_2.b(binding.root, false)
        binding.viewModel = viewState
        binding.scanArActivity = this

        panelSwitcher = PanelSwitcher(lifecycleScope,
                binding.itemOne.panelCapture,
                binding.itemFour.panelReview,
                binding.itemThree.panelCrop)

        panelSwitcher.bindExpansionListeners(
                AParam.ScreenName.Capture,
                AParam.ScreenName.Review,
                AParam.ScreenName.CaptureArea)
        panelSwitcher.listener = ArActivityListener(this, 3)
        panelSwitcher.selectPanel(0, false)
    }

    // ==================== Lifecycle ====================

    override val isCaptureEnabled get() = getPrefs(this).autoCaptureAr
    override val isTestVariant = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Capture is allowed only when no project id was passed in. This is set before
        // super.onCreate so the value is final during base setup.
        viewState.captureModeAllowed = !intent.hasExtra("ScanBaseActivity.project_id")
        super.onCreate(savedInstanceState)
        GuidanceOverlay(this, viewState)
        ServiceDispatcher(this, viewState)
        scanRenderer.getSessionCallback = ArActivityCallback(this, 0)
        lowResConverter = YuvBitmapConverter(this)
        hiResConverter = YuvBitmapConverter(this)
        captureEffect = ShutterEffect(
                binding.itemOne.buttonThree.buttonCapture,
                binding.surfaceViewCaptureEffect)
        screenHelper2 = ScreenSizeHelper(this)
        d0_2.a(binding.progressBarTask)

        val idsMap = ObservableMap()
        idsMap.addCallback(CallbackAdapter(this, idsMap, 1))
        captureIdsMap = idsMap

        scanRenderer.captureListener = ArActivityListener(this, 0)
        scanRenderer.stateListener = ScanStateListener(9, this)

        val poseListener = ArActivityListener(this, 1)
        scanRenderer.poseListeners.add(poseListener)

        if (viewState.captureModeAllowed) {
            // A resolution saved in instance state wins over the stored preference. It round-trips
            // through Size.toString() in onSaveInstanceState.
            val savedResStr = savedInstanceState?.getString("capture_resolution")
            val preferredRes =
                savedResStr?.let { Size.parseSize(it) } ?: getPrefs(this).captureResolution
            arSessionHolder?.apply {
                this.preferredResolution = preferredRes
                this.listener = ScanArCameraSetupListener(10, this@ScanArActivity)
                (preferredRes ?: "default").toString()
                this.cameraDeviceCallback = ScanArCameraDeviceCallback(2, this)
                this.arCoreCallback = ScanArArCoreCallback(3, this)
                this.arCaptureCallback = ScanArArCaptureCallback(this, 0)
                this.secondaryCaptureCallback = ScanArArCaptureCallback(this, 1)
                this.frameListener = ScanArFrameListener(this)
                this.activity.lifecycle.addObserver(ScanArLifecycleObserver(this))
            }
        } else {
            // Without a holder, capture() returns false, captureArImage() returns null and
            // cameraId is null.
            arSessionHolder = null
        }

        if (viewState.captureModeAllowed) {
        } else {
        }

    }

    override fun canUseFeature(unit: Int): Boolean {
        // True when nothing has been uploaded yet, or for units of 10 and above.
        return viewState.imageUploadCount == 0 || unit >= 10
    }
    
    override fun getScanTimer(): Controllable? {
        return captureLoop
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared after super.onDestroy, so listeners stay registered until base teardown has run.
        scanRenderer.poseListeners.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        arSessionHolder?.preferredResolution?.let {
            outState.putString("capture_resolution", it.toString())
        }
    }

    // ==================== Abstract implementations ====================

    override val cameraId
        get() = arSessionHolder?.let { if (it.stopped) it.session else null }
            ?.cameraConfig?.cameraId

    override val glView get() = binding.surfaceView

    override fun getScanState(): CaptureViewModel = viewState

    override val creatorMode = ProjectCreator.ArMode

    override fun registerStateCallbacks(stateChangedCallback: StateChangedCallback) {
        super.registerStateCallbacks(stateChangedCallback)

        stateChangedCallback.setObserver(intArrayOf(111), ArActivityCallback(this, 1))

        stateChangedCallback.setObserver(intArrayOf(111, 185), ArActivityCallback(this, 2))
    }

    override suspend fun handleProjectSync(project: LocalProject) {
        if (viewState.captureModeAllowed) {
            captureLoop?.stop()
            // The old controller is stopped first so two never run at once for the same activity.
            captureLoop = AutoCaptureController(this, project, ArActivityListener(this, 2))
        }
        val allUploaded = project.getCaptures()
        // The map is rebuilt from the project. Every stored capture gets 0L and is never expired
        // by the queue check.
        captureIdsMap.clear()
        for (item in allUploaded) {
            captureIdsMap[item.capture.id] = 0L
        }
        super.handleProjectSync(project)
    }

    override fun onProjectAction2(project: LocalProject, action: ProjectDataSource) {
        super.onProjectAction2(project, action)
        if (action is CapturesRemoved) {
            for (item in action.captures) {
                // Removed captures stop counting toward the pending-capture limit.
                captureIdsMap.remove(item.capture.id)
            }
        }
    }

    override fun applyScene() {
        pinchScale = 0f
        getScanState().boundingBoxState.rotationDegrees = 0f
        binding.itemThree.seekBar.value = 0f
    }

    override fun setAutoCaptureEnabled(enabled: Boolean) {
        getPrefs(this).autoCaptureAr = enabled
    }

    // ==================== Capture ====================

    override fun capture(uuid: UUID, delay: Int): Boolean {
        val setup = arSessionHolder ?: return false
        val project = currentProject ?: return false
        // The session is read only when `stopped` is true; otherwise there is no usable session
        // and capture is refused.
        return if ((if (setup.stopped) setup.session else null) == null) {
            Log.i("ScanArActivity", "Can't capture without AR session")
            false
        } else if (viewState.arTrackingState !== TrackingState.TRACKING) {
            Log.i("ScanArActivity", "Can't capture if not in tracking state")
            false
        } else if (viewState.photoCount >= viewState.photoLimit) {
            Log.i(
                "ScanArActivity",
                "Can't capture, " + viewState.photoLimit + " captures reached"
            )
            false
        } else {
            // Up to 5 captures may be pending: map entries not yet counted by the project. Each
            // pass drops timed-out ids until a slot frees, or gives up.
            while (captureIdsMap.size - project.captureCount.get() >= 5) {
                val now = System.currentTimeMillis()
                // Capture ids whose processing started long ago are dropped to free queue slots
                val expired = try {
                    // Entries stamped 0L are never expired here, so they hold their slot until
                    // removed.
                    captureIdsMap.filter { (_, time) ->
                        time != 0L && (now - time) > CAPTURE_ID_TIMEOUT_MS
                    }
                } catch (e: ConcurrentModificationException) {
                    null
                }?.keys

                // A map changed during filtering counts as "nothing expired", so the capture is
                // refused rather than retried.
                if (expired.isNullOrEmpty()) {
                    Log.w("ScanArActivity", "Can't capture, already processing 5 captures")
                    return false
                }
                for (id in expired) {
                    captureIdsMap.remove(id)
                }
            }

            lifecycleScope.launch(block = CaptureCoroutine(this, uuid, setup, delay, null))

            true
        }
    }

    private suspend fun captureArImage(): Any? {
        val state = arSessionHolder ?: return null
        val session = (if (state.stopped) state.session else null)
            ?: return null
        return try {
            renderContext.executeWithJob(
                    ScanCaptureCoroutine(session, this, null))
        } catch (e: Exception) {
            // Rethrows cancellation so it propagates; only real failures are logged and turned
            // into null.
            coroutineContext.ensureActive()
            Log.e("ScanArActivity", "Capture AR image failed", e)
            null
        }
    }

    private suspend fun processCapture(capture: ArImageCapture,
                                       image: Image) {
        val captureId = capture.captureId.toString()
        if (viewState.connection === Connection.Online) {
            captureProgressManager.update(0.0f, captureId)
        }
        try {
            image.width
            image.height
            capture.toString()
            val poseTimeout = sf_2.c(200, DurationUnit.MILLISECONDS)
            val shouldCapturePose = waitForCaptureAllowed(captureId, poseTimeout)
            var cameraPose = if (shouldCapturePose) {
                // The render-side pose is used only if allowed within 200 ms; otherwise the pose
                // recorded with the frame is kept.
                renderContext.executeWithJob(ScanCoroutine(this, image, null, 19)) as Pose?
            } else null
            if (cameraPose == null) {
                cameraPose = capture.cameraPose
            }
            val bitmap = hiResConverter.toBitmap(image)
            // The bitmap is built first, so the image can be closed before the slower metadata and
            // storage steps.
            image.close()
            val metadata = createCaptureMetadata(cameraPose, capture)

            var isMlSupported = false
            (getApi(this) as UcsApi).accountId?.let { accountId ->
                if (getPrefs(this).getStoreMlData(accountId)) {
                    // A missing blurriness score counts as 0, i.e. sharp enough; only scores below
                    // 0.5 mark the capture for ML storage.
                    val blurVal = capture.blurriness ?: 0f
                    if (blurVal < 0.5f) {
                        isMlSupported = true
                    }
                }
            }

            // World axis 1 scaled by -9.81, expressed in camera coordinates: the gravity vector as
            // seen by the camera.
            val g2 = cameraPose.inverse().getTransformedAxis(1, -9.81f)
            val rotationU = t0_2.a(vector3(g2[0], g2[1], g2[2])) * 90

            currentProject?.addCapture(
                    captureId,
                    bitmap,
                    null,
                    metadata,
                    isMlSupported,
                    capture.autoCapture,
                    bitmapWriter,
                    cameraRotation,
                    getPrefs(this).forceJpeg,
                    null,
                    false,
                    rotationU
            )

            // The bitmap must not be touched after this point.
            bitmap.recycle()

            // 0L marks the id as having no start time, so the expiry check in capture() never
            // drops it.
            captureIdsMap[captureId] = 0L
        } catch (t: Throwable) {
            // Free the queue slot and progress entry before reporting, so a failed capture never
            // blocks later ones in capture().
            captureIdsMap.remove(captureId)
            captureProgressManager.remove(captureId)
            renderContext.executeWithJob(CaptureIdCoroutine(this, captureId, null, 2))
            // Cleanup runs even on cancellation; this then rethrows it, so a cancelled job is not
            // reported as a failed capture.
            coroutineContext.ensureActive()
            Log.e("ScanArActivity", "Photo processing failed", t)
            // The catch takes Throwable, so an out-of-memory error on the bitmap lands here and
            // gets its own message.
            if (t is OutOfMemoryError) {
                showError(getString(R.string.scan_error_memoryText))
                logError("Out of memory error while processing capture", t)
            } else {
                showError(getString(R.string.scan_error_capture))
                logError("Capture processing failed", t)
            }
        }
    }

    /**
     * Polls for the AR frame capture with the given id until it appears or the timeout elapses.
     */
    private suspend fun awaitArFrame(id: Long, timeout: Duration): ArImageCapture? {
        var timeSpent = Duration.ZERO
        // remove() takes the frame out, so each pending frame is handed out at most once.
        var capture: ArImageCapture? = arSessionHolder?.pendingSurfaces?.remove(id)
        // Time is counted in poll steps, not wall clock, so the real wait can exceed the timeout.
        // A 200 ms timeout means up to 20 polls.
        while (capture == null && timeSpent < timeout) {
            delay(POLL_INTERVAL)
            timeSpent += POLL_INTERVAL
            capture = arSessionHolder?.pendingSurfaces?.remove(id)
        }
        return capture
    }

    suspend fun waitForCaptureAllowed(
        captureId: String,
        timeout: Duration
    ): Boolean {
        var elapsed = Duration.ZERO
        var flag = renderContext.executeWithJob(CaptureIdCoroutine(
                this, captureId, null, 4
        )) as Boolean
        // The first check passes 4, the retries pass 3. Returns false if still not allowed when
        // the timeout runs out.
        while (!flag && elapsed < timeout) {
            delay(POLL_INTERVAL)
            elapsed += POLL_INTERVAL
            flag = renderContext.executeWithJob(CaptureIdCoroutine(
                    this, captureId, null, 3
            )) as Boolean
        }
        return flag
    }

    // ==================== UI Event Handlers ====================

    fun onToggleCapturePointCloud(button: View) {
        // A disabled button does nothing, not even analytics.
        if (!button.isEnabled) return
        val old = viewState.showCapturePointCloud
        val new = !old
        // The event records the new state: On when the old value was off.
        getAnalytics(this).submitEvent(
            AEvent.PointCloudToggle(
                if (!old) {
                    AParam.OnOff.On
                } else {
                    AParam.OnOff.Off
                },
                screenName,
                if (getScanState().quality) {
                    AParam.RenderType.Quality
                } else {
                    AParam.RenderType.Color
                }
            )
        )
        viewState.showCapturePointCloud = new
        showStatusMessage(
                getString(
                        when (new) {
                            true -> R.string.scan_status_pointCloud_on
                            false -> R.string.scan_status_pointCloud_off
                        }
                )
        )
    }

    fun createCaptureMetadata(pose: Pose, capture: ArImageCapture): CameraCalibration {
        var distortion: FloatArray? = null
        var principalPoint: Pair<Float, Float>? = null
        var focal: Float? = null
        var skew: Float? = null
        val rect = cropRect
        val intrinsics = capture.intrinsics
        if (rect != null && intrinsics != null) {
            // Intrinsics are normalised by the longer crop side. Example: 1920x1080 crop, focal
            // 1500 px gives 1500 / 1920 ≈ 0.781.
            val maxSide = max(rect.width(), rect.height())
            // A non-positive focal length is treated as unknown.
            focal = if (intrinsics[0] > 0.0f) {
                intrinsics[0] / maxSide
            } else {
                null
            }
            principalPoint = if (intrinsics[2] >= 0.0f && intrinsics[3] >= 0.0f) {
                // Offset of the principal point from the crop centre, in longer-side units.
                // Example: cx 980 in a 1920-wide crop gives (980 - 960) / 1920 ≈ 0.0104. The half
                // width uses integer division.
                val x = (intrinsics[2] - rect.width() / 2) / maxSide
                val y = (intrinsics[3] - rect.height() / 2) / maxSide
                // Rotate the principal point offset by the camera rotation
                val angle = cameraRotation.toFloat() / 180.0 * Math.PI
                if (angle == 0.0) {
                    Pair(x, y)
                } else {
                    // Standard 2D rotation; at 90 degrees (x, y) becomes (-y, x).
                    Pair(
                        (cos(angle) * x - sin(angle) * y).toFloat(),
                        (sin(angle) * x + cos(angle) * y).toFloat()
                    )
                }
            } else {
                null
            }
            skew = intrinsics[4]
        }

        val coefficients = capture.distortion
        if (coefficients != null) {
            // The distortion array gets one extra trailing 0 coefficient, so n values become n +
            // 1. It is filled even when cropRect is null.
            distortion = floatArrayOf(*coefficients, 0f)
        }
        distortion?.joinToString()

        principalPoint.toString()

        val position = c0_2.a(pose)
        val rotation = pose.rotationQuaternion

        return CameraCalibration(
            position,
            Quaternion(rotation[0], rotation[1], rotation[2], rotation[3]),
            null,
            focal,
            principalPoint,
            skew,
            distortion
        )
    }

    companion object {
        private val POLL_INTERVAL = sf_2.c(10, DurationUnit.MILLISECONDS)
        /**
         * 15 seconds before a started capture id may be dropped to free a slot.
         */
        private const val CAPTURE_ID_TIMEOUT_MS = 15000L
    }

}
