/*
 * Runs the AR scan screen: it sets up the AR camera, the renderer callbacks and the capture,
 * review and crop panels, then turns capture requests into project captures. A request must pass
 * captureAt's checks on session, tracking, photo limit and a queue of at most five unfinished
 * captures before a coroutine takes the frame. processCapture then waits briefly for a renderer
 * pose, converts the image, builds calibration metadata and adds the capture to the current
 * project. captureIdsMap is the shared record of captures: the capture, sync, removal and failure
 * paths add or drop ids, and the photo count on viewState follows its size. ScanArCameraListener
 * receives camera errors and failed captures and clears their ids.
 */
package com.evrivel.realityscan.scan.ar

import android.graphics.Bitmap
import android.graphics.Rect
import android.media.Image
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.arcamera.ArCameraSetup
import app.arcamera.ArCaptureCallback
import app.arcamera.ArCaptureState
import app.arcamera.ArImageListener
import app.arcamera.AutoCaptureController
import app.arcamera.CameraLifecycleObserver
import app.arcamera.CaptureCoroutine
import app.arcamera.CaptureIdCoroutine
import app.arcamera.GuidanceOverlay
import app.arcamera.ImageMeta
import app.arcamera.ScanArCallbacks
import app.arcamera.ScanArTaskFunction
import app.arcamera.captureFramePose
import app.camera2.HapticFeedback
import app.camera4.CameraCalibration
import app.onboarding.getAnalytics
import app.onboarding.getApi
import app.onboarding.getPrefs
import app.preview.CameraListener
import app.scan.AutoCaptureStatus
import camera.ArCoreCallback
import camera.CameraDeviceCallback
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.project.data.CapturesRemoved
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectAction
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.util.ChangeNotifier
import com.evrivel.realityscan.util.ObservableMap
import com.evrivel.realityscan.util.YuvBitmapConverter
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.mlkit_vision_face_bundled.c0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.t0_2
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingFailureReason
import com.google.ar.core.TrackingState
import app.scan.ui.ScanArBinding
import geometry.Quaternion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import app.collect.vector3
import app.ui2.PanelSwitcher
import app.scan.CaptureViewModel
import app.scan.Controllable
import app.scan.ScanBaseActivity
import app.scan.ShutterEffect
import app.ui.bindExpansionListeners
import com.evrivel.realityscan.project.data.addCapture
import java.util.ConcurrentModificationException
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Holds the AR camera setup, the view state bound to the layout and the capture bookkeeping.
 * Capture stays off entirely when the screen is opened with a project id extra, because
 * arSessionHolder is then null.
 */
class ScanArActivity : ScanBaseActivity() {

    val viewState = ArCaptureState()
    lateinit var binding: ScanArBinding
    /**
     * Created with the activity but set to null in onCreate when capture is not allowed; every
     * capture path returns early on null.
     */
    var arSessionHolder: ArCameraSetup? = ArCameraSetup(this)
    lateinit var shutterEffect: ShutterEffect
    val hapticFeedback by lazy { HapticFeedback(this) }

    /**
     * Ids of the captures taken and not yet removed, with the time their processing started (0 once the project
     * holds them); its size is the photo count.
     */
    lateinit var captureIdsMap: ObservableMap<String, Long>
    lateinit var lowResConverter: YuvBitmapConverter
    private lateinit var hiResConverter: YuvBitmapConverter
    private lateinit var panelSwitcher: PanelSwitcher

    /**
     * Crop rectangle used to normalise the lens intrinsics in createCaptureMetadata; while it is
     * null, no focal length, principal point or skew is written.
     */
    var cropRect: Rect? = null
    /**
     * Camera rotation in degrees; it rotates the normalised principal point and is passed to the
     * project with each capture.
     */
    var cameraRotation = 0
    /**
     * Replaced on each project sync with a controller whose callback requests a capture;
     * getScanTimer exposes it as the controllable timer.
     */
    var captureLoop: AutoCaptureController? = null

    override fun initViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_scan_ar)
        g0_2.b(binding.root, false)
        binding.setViewModel(viewState)
        binding.setActivity(this)

        panelSwitcher = PanelSwitcher(lifecycleScope,
                binding.captureControls.panelLayout,
                binding.reviewPanel.panelLayout,
                binding.cropControls.panelLayout)

        panelSwitcher.bindExpansionListeners(
                AParam.ScreenName.Capture,
                AParam.ScreenName.Review,
                AParam.ScreenName.CaptureArea)
        val offset = ScanArCallbacks(this, 3)
        panelSwitcher.listener = { offset(it) }
        // Starts on panel 0, the capture panel; the public selectPanel passes true where this
        // first selection passes false.
        panelSwitcher.selectPanel(0, false)
    }

    // ==================== Lifecycle ====================

    override val isCaptureEnabled get() = getPrefs().autoCaptureAr
    override val isTestVariant = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // A project id extra opens an existing project for review only; the flag is set before
        // super.onCreate, so it is already decided when the base setup runs.
        viewState.captureModeAllowed = !intent.hasExtra("ScanBaseActivity.project_id")
        super.onCreate(savedInstanceState)
        GuidanceOverlay(this, viewState)
        AutoCaptureStatus(this, viewState)
        val sessionProvider = ScanArTaskFunction(this, 0)
        // The renderer asks this provider for the AR session each time it needs one, rather than
        // holding a session itself.
        rendering.sessionProvider = { sessionProvider.invoke() as Session? }
        lowResConverter = YuvBitmapConverter(this)
        hiResConverter = YuvBitmapConverter(this)
        shutterEffect = ShutterEffect(
                binding.captureControls.captureButtonLayout.shutterButton,
                binding.captureEffectView!!)

        val idsMap = ObservableMap<String, Long>()
        // Every change of the map rewrites photoCount with the map's size (CallbackAdapter kind 1).
        idsMap.addOnPropertyChangedCallback(object : androidx.databinding.Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: androidx.databinding.Observable?, propertyId: Int) {
                viewState.photoCount = idsMap.size
            }
        })
        captureIdsMap = idsMap

        val selected = ScanArCallbacks(this, 0)
        rendering.onSelectedCapturesChanged = { selected(it) }
        // Tracking changes reach viewState through a coroutine on the main dispatcher, so the
        // bound UI is written from the main thread.
        rendering.stateListener = { state, failure ->
            lifecycleScope.launch(Dispatchers.Main) { trackingState(state, failure) }
        }

        val poseListener = ScanArCallbacks(this, 1)
        rendering.poseListeners.add { poseListener(it) }

        if (viewState.captureModeAllowed) {
            val savedResStr = savedInstanceState?.getString("capture_resolution")
            // A resolution saved across recreation wins over the stored preference; it is stored
            // in Size.toString form, such as "1920x1080", which Size.parseSize reads back.
            val preferredRes =
                savedResStr?.let { Size.parseSize(it) } ?: getPrefs().captureResolution
            // Every callback of the setup receives the setup itself, and the camera lifecycle
            // observer is registered on this activity's lifecycle.
            arSessionHolder?.apply {
                this.preferredSize = preferredRes
                this.listener = ScanArCameraListener(this@ScanArActivity)
                (preferredRes ?: "default").toString()
                this.cameraDeviceCallback = CameraDeviceCallback(this)
                this.arCoreCallback = ArCoreCallback(this)
                this.arCaptureCallback = ArCaptureCallback(this, 0)
                this.secondaryCaptureCallback = ArCaptureCallback(this, 1)
                this.frameListener = ArImageListener(this)
                this.activity.lifecycle.addObserver(CameraLifecycleObserver(this))
            }
        } else {
            // Without capture there is no AR camera; from here on cameraId and captureArImage give
            // null and captureAt gives false.
            arSessionHolder = null
        }

        // Without capture the screen opens on the review of the project.
        if (!viewState.captureModeAllowed) pushRenderMode(com.evrivel.realityscan.scan.RenderMode.Review)
    }

    override fun canUseFeature(unit: Int): Boolean {
        // Allowed while no image upload is counted, or for any unit of 10 or more. For example,
        // with imageUploadCount 2, unit 5 is refused and unit 10 is allowed.
        return viewState.imageUploadCount == 0 || unit >= 10
    }
    
    override fun getScanTimer(): Controllable? {
        return captureLoop
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pose listeners are cleared after the base teardown, so the renderer keeps no callback
        // into this activity; the shutter effect's player is released last.
        rendering.poseListeners.clear()
        shutterEffect.player.release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only a chosen preferred size is saved; onCreate reads it back under the same key.
        arSessionHolder?.preferredSize?.let {
            outState.putString("capture_resolution", it.toString())
        }
    }

    // ==================== Abstract implementations ====================

    override val cameraId
        get() = arSessionHolder?.let { if (it.stopped) it.arSession else null }
            ?.cameraConfig?.cameraId

    override val glView get() = binding.surfaceView!!

    override val scanState: ArCaptureState get() = viewState

    override val creatorMode = ProjectCreator.ArMode

    override fun registerStateCallbacks(stateChangedCallback: ChangeNotifier) {
        super.registerStateCallbacks(stateChangedCallback)

        val panel = ScanArTaskFunction(this, 1)
        // Property 111 refreshes the panel, and 111 or 185 recomputes the point cloud inside the
        // render context. The recompute is launched, so the notifier does not wait for it.
        stateChangedCallback.observe(intArrayOf(111)) { panel.invoke() }

        val pointCloud = ScanArTaskFunction(this, 2)
        stateChangedCallback.observe(intArrayOf(111, 185)) { lifecycleScope.launch { renderContext.executeWithJob { pointCloud.invoke() } } }
    }

    /** Shows the panel of render mode [index] (capture, review, crop). */
    fun selectPanel(index: Int) = panelSwitcher.selectPanel(index, true)

    /** The renderer's tracking state, on the main thread. (This was UcsTaskCoroutine's last case.) */
    fun trackingState(state: TrackingState, failure: TrackingFailureReason) {
        viewState.arTrackingState = state
        viewState.arTrackingFailure = failure
    }

    override suspend fun handleProjectSync(project: LocalProject) {
        if (viewState.captureModeAllowed) {
            // Any earlier controller is stopped before a new one is bound to the synced project,
            // so only one drives auto capture.
            captureLoop?.stop()
            val takeCapture = ScanArCallbacks(this, 2)
            captureLoop = AutoCaptureController(this, project) { takeCapture(it) }
        }
        // The id map is rebuilt from the project's captures, each with time 0, so the photo count
        // matches the synced project. Ids still in processing that are not yet in the project are
        // dropped by this clear.
        val allUploaded = project.getCaptureList()
        captureIdsMap.clear()
        for (item in allUploaded) {
            captureIdsMap[item.capture.id] = 0L
        }
        super.handleProjectSync(project)
    }

    override fun onProjectAction(project: LocalProject, action: LocalProjectAction) {
        super.onProjectAction(project, action)
        // Removed captures leave the map, which lowers photoCount and frees room under the photo
        // limit.
        if (action is CapturesRemoved) {
            for (item in action.captures) {
                captureIdsMap.remove(item.capture.id)
            }
        }
    }

    override fun applyScene() {
        // A new scene starts with no crop offset, no bounding box rotation and the crop slider at
        // 0.
        cropOffset = 0f
        scanState.boundingBoxState.bbRotation = 0f
        binding.cropControls.slider.value = 0f
    }

    override fun setAutoCaptureEnabled(enabled: Boolean) {
        getPrefs().autoCaptureAr = enabled
    }

    // ==================== Capture ====================

    override fun captureAt(requestId: UUID?, trigger: Int): Boolean {
        // Without a request id a random one is made; its string form is the capture id used
        // throughout processing.
        val uuid = requestId ?: UUID.randomUUID()
        val setup = arSessionHolder ?: return false
        val project = currentProject ?: return false
        // Checks run in this order: session, tracking, photo limit, queue. The first one that
        // fails logs and returns false without launching anything.
        return if ((if (setup.stopped) setup.arSession else null) == null) {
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
            // Map size minus the project's capture count is the number of unfinished captures.
            // With 7 ids and 2 stored captures, 5 are in flight, so a new request first tries to
            // expire old ids.
            while (captureIdsMap.size - project.captureCount.get() >= 5) {
                val now = System.currentTimeMillis()
                // Capture ids whose processing started long ago are dropped to free queue slots
                val expired = try {
                    // An id counts as expired when its start time is nonzero and older than 15
                    // seconds; ids at 0 never expire here.
                    captureIdsMap.filter { (_, time) ->
                        time != 0L && (now - time) > CAPTURE_ID_TIMEOUT_MS
                    }
                } catch (e: ConcurrentModificationException) {
                    // If the map changes during the filter, the pass yields null, which is treated
                    // like finding nothing expired.
                    null
                }?.keys

                // With nothing to drop, the request is refused; otherwise the loop repeats until
                // fewer than five captures are in flight.
                if (expired.isNullOrEmpty()) {
                    Log.w("ScanArActivity", "Can't capture, already processing 5 captures")
                    return false
                }
                for (id in expired) {
                    captureIdsMap.remove(id)
                }
            }

            // The capture itself runs in a lifecycle coroutine, so true here only means the
            // request was accepted.
            lifecycleScope.launch { CaptureCoroutine(trigger, setup, this@ScanArActivity, uuid) }

            true
        }
    }

    /**
     * Reads the current frame and its pose inside the render context. Gives null without a holder,
     * when the session test used by cameraId and captureAt fails, or when reading throws.
     */
    suspend fun captureArImage(): Pair<Pose, Bitmap>? {
        val state = arSessionHolder ?: return null
        val session = (if (state.stopped) state.arSession else null)
            ?: return null
        return try {
            renderContext.executeWithJob { captureFramePose(session, this@ScanArActivity) }
        } catch (e: Exception) {
            // ensureActive rethrows when the coroutine was cancelled, so cancellation propagates
            // instead of being logged and turned into null.
            coroutineContext.ensureActive()
            Log.e("ScanArActivity", "Capture AR image failed", e)
            null
        }
    }

    suspend fun processCapture(capture: ImageMeta,
                                       image: Image) {
        val captureId = capture.requestId.toString()
        // Progress is tracked from 0 only while online.
        if (viewState.connection === Connection.Online) {
            captureProgressManager.update(0.0f, captureId)
        }
        try {
            image.width
            image.height
            capture.toString()
            // Waits at most 200 ms before asking the renderer for the pose at the image timestamp,
            // polling every 10 ms (up to 20 polls).
            val poseTimeout = 200.toDuration(DurationUnit.MILLISECONDS)
            val shouldCapturePose = waitForCaptureAllowed(captureId, poseTimeout)
            var cameraPose = if (shouldCapturePose) {
                renderContext.executeWithJob { rendering.poseAt(image.timestamp) }
            } else null
            // When the wait runs out, or the renderer has no pose for that timestamp, the pose
            // stored with the frame metadata is used.
            if (cameraPose == null) {
                cameraPose = capture.pose
            }
            val bitmap = hiResConverter.toBitmap(image)
            // The image is closed right after conversion and before the slower steps, so its
            // buffer is given back early.
            image.close()
            val metadata = createCaptureMetadata(cameraPose, capture)

            // Marked for ML storage only when an account id exists, that account's preference
            // allows it and faceFactor is below 0.5. A missing faceFactor counts as 0, so null
            // passes and 0.7 does not.
            var isMlSupported = false
            (getApi() as UcsApi).getAccountId()?.let { accountId ->
                if (getPrefs().getStoreMlData(accountId)) {
                    val blurVal = capture.faceFactor ?: 0f
                    if (blurVal < 0.5f) {
                        isMlSupported = true
                    }
                }
            }

            // Takes axis 1 of the inverse pose scaled by -9.81; the value derived from it is
            // multiplied by 90 and passed as the last argument of addCapture.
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
                    getPrefs().forceJpeg,
                    null,
                    false,
                    rotationU
            )

            // The bitmap is recycled once the project has it. The id's time is then set to 0, so
            // it no longer counts as expirable in captureAt.
            bitmap.recycle()

            captureIdsMap[captureId] = 0L
        } catch (t: Throwable) {
            // On failure, the id and its progress entry are removed so the queue and photo count
            // no longer hold them, and the render context is called with argument 2.
            captureIdsMap.remove(captureId)
            captureProgressManager.remove(captureId)
            renderContext.executeWithJob { CaptureIdCoroutine(this@ScanArActivity, captureId, 2) }
            // Cancellation is rethrown here, after cleanup but before any error is shown.
            coroutineContext.ensureActive()
            Log.e("ScanArActivity", "Photo processing failed", t)
            // Out of memory gets its own message; every other failure shows the generic capture
            // error.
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
    suspend fun awaitArFrame(id: Long, timeout: Duration): ImageMeta? {
        var timeSpent = Duration.ZERO
        // Each poll removes the entry, so a frame is handed out once. With a 50 ms timeout the
        // loop sleeps at most five 10 ms steps; it returns null when there is no holder or the
        // frame never appears.
        var capture: ImageMeta? = arSessionHolder?.pendingSurfaces?.remove(id)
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
        // The first check passes argument 4 and each repeat passes 3, with results cast to
        // Boolean. Still false after the timeout makes processCapture skip the renderer pose.
        var flag = renderContext.executeWithJob { CaptureIdCoroutine(
                this@ScanArActivity, captureId, 4
        ) } as Boolean
        while (!flag && elapsed < timeout) {
            delay(POLL_INTERVAL)
            elapsed += POLL_INTERVAL
            flag = renderContext.executeWithJob { CaptureIdCoroutine(
                    this@ScanArActivity, captureId, 3
            ) } as Boolean
        }
        return flag
    }

    // ==================== UI Event Handlers ====================

    fun onToggleCapturePointCloud(button: View) {
        if (!button.isEnabled) return
        // The event reports the new state: when the cloud was off it sends On, together with the
        // render type taken from scanState.quality.
        val old = viewState.showCapturePointCloud
        val new = !old
        getAnalytics().submitEvent(
            AEvent.PointCloudToggle(
                if (!old) {
                    AParam.OnOff.On
                } else {
                    AParam.OnOff.Off
                },
                screenName,
                if (scanState.quality) {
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

    /**
     * Builds the calibration from the pose and the frame's lens intrinsics, dividing lengths by
     * the longer side of the crop.
     */
    fun createCaptureMetadata(pose: Pose, capture: ImageMeta): CameraCalibration {
        var distortion: FloatArray? = null
        var principalPoint: Pair<Float, Float>? = null
        var focal: Float? = null
        var skew: Float? = null
        val rect = cropRect
        val intrinsics = capture.lensIntrinsicCalibration
        if (rect != null && intrinsics != null) {
            // With a 4000x3000 crop the longer side is 4000, so an intrinsic focal of 3000 becomes
            // 0.75; a focal of 0 or less gives none.
            val maxSide = max(rect.width(), rect.height())
            focal = if (intrinsics[0] > 0.0f) {
                intrinsics[0] / maxSide
            } else {
                null
            }
            principalPoint = if (intrinsics[2] >= 0.0f && intrinsics[3] >= 0.0f) {
                // Offsets from the crop centre are also divided by the longer side, and width / 2
                // is integer division. For example, 2010 on a 4000 wide crop gives (2010 - 2000) /
                // 4000 = 0.0025; a negative coordinate drops the principal point.
                val x = (intrinsics[2] - rect.width() / 2) / maxSide
                val y = (intrinsics[3] - rect.height() / 2) / maxSide
                // Rotate the principal point offset by the camera rotation
                val angle = cameraRotation.toFloat() / 180.0 * Math.PI
                if (angle == 0.0) {
                    Pair(x, y)
                } else {
                    Pair(
                        (cos(angle) * x - sin(angle) * y).toFloat(),
                        (sin(angle) * x + cos(angle) * y).toFloat()
                    )
                }
            } else {
                null
            }
            // Skew is copied without normalising.
            skew = intrinsics[4]
        }

        val coefficients = capture.lensDistortion
        if (coefficients != null) {
            // A trailing 0 is appended to the distortion coefficients, so five coefficients become
            // six.
            distortion = floatArrayOf(*coefficients, 0f)
        }
        distortion?.joinToString()

        principalPoint.toString()

        // The position comes from the pose through a helper, and the quaternion is copied in the
        // pose's x, y, z, w order.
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
        /**
         * Poll step shared by awaitArFrame and waitForCaptureAllowed.
         */
        private val POLL_INTERVAL = 10.toDuration(DurationUnit.MILLISECONDS)
        /**
         * Age, 15 seconds, after which captureAt may drop a started capture id to free a queue
         * slot.
         */
        private const val CAPTURE_ID_TIMEOUT_MS = 15000L
    }

}

/**
 * What the AR camera setup reports: errors end the scan with a message, a failed capture leaves the scene and the
 * pending captures (a flushed one, dropped while the camera closed, is not an error).
 */
class ScanArCameraListener(private val scanActivity: ScanArActivity) : CameraListener(scanActivity) {
    /**
     * Logs and shows the camera error on the UI thread.
     */
    override fun onError(error: Throwable) {
        scanActivity.runOnUiThread {
            scanActivity.logError("AR camera failed", error)
            scanActivity.showError(scanActivity.getString(R.string.scan_error_camera))
        }
    }

    /**
     * Frees the id at once so the queue and photo count drop, then calls the render context with
     * argument 0. A flushed capture ends silently, while any other failure shows the capture
     * error.
     */
    override fun onCaptureFailed(requestId: UUID, flushed: Boolean) {
        val captureId = requestId.toString()
        scanActivity.captureIdsMap.remove(captureId)
        scanActivity.lifecycleScope.launch {
            scanActivity.renderContext.executeWithJob { CaptureIdCoroutine(scanActivity, captureId, 0) }
            if (!flushed) scanActivity.showError(scanActivity.getString(R.string.scan_error_capture))
        }
    }

    override fun onCapture(frame: Any?, success: Boolean) {
        // A missing camera image only logs a warning.
        if (!success) Log.w("ScanArActivity", "Camera image not available")
    }
}
