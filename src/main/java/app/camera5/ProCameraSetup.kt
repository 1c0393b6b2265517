/*
 * Sets up a CameraX back camera for a pro scan screen and takes its pictures. startCamera builds
 * the preview, still capture and analysis use cases once, binds them to the activity's lifecycle
 * and reports the camera info to listener. It then pushes the current focus, exposure, white
 * balance, flash and torch settings; previewView and listener must be set before it runs. The
 * preview session's results feed focus distance, exposure time and ISO back to the screen.
 * takePicture delivers each shot to captureListener as an in-memory frame or as a DNG and JPEG
 * pair on disk, with lens calibration and gravity attached.
 */
package app.camera5

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.Build
import android.util.Log
import android.util.Size
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.camera2.interop.ExperimentalCamera2Interop
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.lifecycle.lifecycleScope
import app.preview.CameraListener
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

@androidx.annotation.OptIn(ExperimentalCamera2Interop::class)
class ProCameraSetup(val activity: ComponentActivity) {
    private var previewSize: Size? = null
    lateinit var previewView: PreviewView
    lateinit var listener: CameraListener
    /** The capture size asked for (the setting, or the one kept over a restart); null for the largest. */
    var captureResolution: Size? = null
    /** Receives each picture taken: its id, metadata, frame and, with RAW on, the DNG file. */
    var captureListener: ((UUID, ImageMeta, ScanImageSource, RawResult?) -> Unit)? = null
    var imageCapture: ImageCapture? = null
    var preview: Preview? = null
    var imageAnalysis: ImageAnalysis? = null
    var analyzer: ImageAnalysis.Analyzer? = null
    var camera: Camera? = null
    var cameraControl: Camera2CameraControl? = null
    var cameraCharacteristics: Camera2CameraInfo? = null
    /** Set while a capture with a single flash is under way; its flash options are cleared afterwards. */
    var flashFired = false
    /** The strongest flash level, where the camera reports one (API 35). */
    var maxFlashStrength: Int? = null
    private var isAutoFocusEnabled: Boolean = false
    private var lastRotation: Int? = null
    private var transformMatrix: FloatArray? = null
    private var rotationMatrix: FloatArray? = null
    private var zoomRatio: Float = 0f
    private var lastFocusTime: Long = 0
    /** Set when the camera permission was denied for good, so the next resume explains it instead of asking. */
    var isFocusing: Boolean = false
    val cameraSettings = CameraUiState()
    /** Made on first use: the setup is built in the activity's field initializers, before it has a context. */
    val gravitySensor by lazy { GravitySensor(activity) }
    /**
     * Holds the quirk only when the device model matches its pattern; updatePreviewSurface reads
     * it to decide whether hiding the preview may stop the streams.
     */
    private val quirks: Set<AeLockLostOnPauseQuirk> =
        if (AeLockLostOnPauseQuirk.devicePattern.containsMatchIn(Build.MODEL)) {
            setOf(AeLockLostOnPauseQuirk.instance)
        } else {
            emptySet()
        }

    init {
        Log.i("ProCameraSetup", "Initialized with quirks: [${quirks.joinToString()}]")
    }

    /**
     * Registered during construction because the Activity Result API requires registration before
     * the activity is started. A grant starts the camera; a denial where the system would no
     * longer show a rationale sets isFocusing instead.
     */
    val permissionLauncher =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                startCamera()
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
                isFocusing = true
            }
        }

    suspend fun startFocusAndMetering2(
        meteringPoint: MeteringPoint,
        afEnabled: Boolean,
        aeEnabled: Boolean,
        awbEnabled: Boolean
    ): Boolean {
        // False while no camera is bound, as before startCamera's binding finishes.
        val cc = camera?.cameraControl ?: return false
        val chars = cameraCharacteristics
        // A part counts as supported only if the camera allows at least one metering region for
        // it; the elvis operator binds tighter than >, so this reads (count ?: 0) > 0 and a
        // missing value means unsupported.
        val focusSupported = chars?.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0 > 0
        val exposureSupported = chars?.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0 > 0
        val whiteBalanceSupported = chars?.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) ?: 0 > 0
        // A part is used only when asked for, supported and left automatic in the settings, so a
        // manual focus or a locked white balance stays out of the action.
        val actualAf = afEnabled && focusSupported && (cameraSettings.focus == AutoFocusState)
        val actualAe = aeEnabled && exposureSupported && (cameraSettings.exposure == AutoExposureMode.Default)
        val actualAwb = awbEnabled && whiteBalanceSupported && !cameraSettings.whiteBalanceLock

        // The bits are FocusMeteringAction's FLAG_AF (1), FLAG_AE (2) and FLAG_AWB (4); e.g. focus
        // and white balance on with exposure off gives 1 or 4 = 5.
        var flags = 0
        if (actualAf) flags = flags or 1
        if (actualAe) flags = flags or 2
        if (actualAwb) flags = flags or 4

        // With nothing left to meter, the camera is not called, and false tells the caller no
        // action ran.
        if (flags == 0) return false

        val action = FocusMeteringAction.Builder(meteringPoint, flags).build()

        // Suspends until CameraX finishes the action; its result is not inspected, so true means
        // an action ran to completion, not that focus succeeded.
        cc.startFocusAndMetering(action).await()

        return true
    }

    fun updatePreviewSurface(enabled: Boolean) {
        // The visibility flag is stored even when the quirk branch below leaves the streams
        // running.
        cameraSettings.previewViewVisible = enabled
        // On devices that lose a locked exposure on pause, keep the streams running while hidden
        if (AeLockLostOnPauseQuirk.instance !in quirks || enabled || cameraSettings.exposure != AutoExposureMode.Locked) {
            // Hiding detaches the focus-peaking analyzer and the preview surface; showing
            // reattaches the stored analyzer and the view's surface provider.
            applyFocusPeaking(if (enabled) analyzer else null)
            val preview = preview
            // The lateinit check keeps an early call from throwing before previewView is set;
            // preview is null until startCamera builds it.
            if (::previewView.isInitialized && preview != null) {
                val surfaceProvider = previewView.surfaceProvider
                preview.setSurfaceProvider(if (enabled) surfaceProvider else null)
            }
        }
    }

    fun applyFocusPeaking(analyzer: ImageAnalysis.Analyzer?) {
        if (analyzer == null) {
            imageAnalysis?.clearAnalyzer()
        } else {
            // Frames are analysed on the Default dispatcher's threads, not the main thread; with
            // no analysis use case yet, nothing happens.
            val executor = Dispatchers.Default.asExecutor()
            imageAnalysis?.setAnalyzer(executor, analyzer)
        }
    }

    fun startCamera() {
        // Runs only while imageCapture is null, so a repeated call, such as a second permission
        // grant, neither rebuilds nor rebinds the use cases.
        if (imageCapture != null) {
            return
        }
        // The RAW preference is read only here, when the capture use case is built, and selects
        // RAW plus JPEG or JPEG-only output.
        val useRaw = (activity.applicationContext as RealityScanApp).prefs.useRaw
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        // In the resolution filter, sortedBy on a Boolean puts the match first and keeps the rest
        // in order: with 3000x2000 asked, [4000x3000, 3000x2000] becomes [3000x2000, 4000x3000];
        // with null or an unsupported size the order is unchanged.
        val imageCaptureBuilder = ImageCapture.Builder()
            .setOutputFormat(if (useRaw) ImageCapture.OUTPUT_FORMAT_RAW_JPEG else ImageCapture.OUTPUT_FORMAT_JPEG)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setResolutionSelector(
                ResolutionSelector.Builder()
                    .setResolutionStrategy(ResolutionStrategy.HIGHEST_AVAILABLE_STRATEGY)
                    // The size asked for comes first where the camera has it.
                    .setResolutionFilter { supportedSizes, _ -> supportedSizes.sortedBy { it != captureResolution } }
                    .setAllowedResolutionMode(ResolutionSelector.PREFER_HIGHER_RESOLUTION_OVER_CAPTURE_RATE)
                    .build()
            )
        imageCapture = imageCaptureBuilder.build()

        val previewBuilder = Preview.Builder()
        Camera2Interop.Extender(previewBuilder)
            .setSessionCaptureCallback(object : CameraCaptureSession.CaptureCallback() {
                // The focus distance, exposure time and ISO the camera reports go to the pro screen's sliders.
                override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
                    // Only the pro activity takes these values, and a frame missing any of the
                    // three is skipped.
                    val scan = activity as? ScanProActivity ?: return
                    val focus = result.get(CaptureResult.LENS_FOCUS_DISTANCE) ?: return
                    val time = result.get(CaptureResult.SENSOR_EXPOSURE_TIME) ?: return
                    val iso = result.get(CaptureResult.SENSOR_SENSITIVITY) ?: return
                    // Posted to the UI thread, where views may be changed.
                    scan.runOnUiThread(ScanSettingsApplier(scan, focus, time, iso))
                }
            })
        preview = previewBuilder.build()

        // Analysis frames are rotated upright and sized near 1024x768, taking the closest smaller
        // size first and a larger one only if none is smaller.
        imageAnalysis = ImageAnalysis.Builder()
            .setOutputImageRotationEnabled(true)
            .setResolutionSelector(
                ResolutionSelector.Builder()
                    .setResolutionStrategy(
                        ResolutionStrategy(
                            Size(1024, 768),
                            ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER
                        )
                    )
                    .build()
            )
            .build()
        // The preview and the analysis must exist before this, so the surface follows the view's
        // current visibility and the analysis gets the analyzer.
        updatePreviewSurface(previewView.visibility == View.VISIBLE)

        // Binding runs in the activity's lifecycle scope, so it is cancelled if the activity is
        // destroyed first; unbindAll drops use cases bound earlier to this provider before the
        // three built above are bound.
        activity.lifecycleScope.launch {
            val cameraProvider = ProcessCameraProvider.awaitInstance(activity)
            cameraProvider.unbindAll()
            val boundCamera = cameraProvider.bindToLifecycle(
                activity,
                cameraSelector,
                *listOfNotNull(preview, imageCapture, imageAnalysis).toTypedArray()
            )
            // camera stays null until here, so startFocusAndMetering2 returns false before binding
            // completes.
            camera = boundCamera
            cameraControl = Camera2CameraControl.from(boundCamera.cameraControl)
            val info = Camera2CameraInfo.from(boundCamera.cameraInfo)
            cameraCharacteristics = info
            listener.onCameraInfo(info)
            // What was set before the camera was bound (or while it was away) reaches it now.
            applyFocus()
            applyExposure()
            applyWhiteBalance()
            applyFlash()
            applyTorch()
            // The maximum flash strength characteristic exists only from API 35; on older versions
            // maxFlashStrength stays null.
            if (Build.VERSION.SDK_INT >= 35) {
                maxFlashStrength = info.getCameraCharacteristic(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL)
            }
        }
    }

    /**
     * Each apply call builds a CaptureSettingsApplier for this setup with its own selector number
     * and runs it at once on the caller's thread.
     */
    fun applyFocus() = CaptureSettingsApplier(this, 0).invoke()

    fun applyExposure() = CaptureSettingsApplier(this, 1).invoke()

    fun applyWhiteBalance() = CaptureSettingsApplier(this, 2).invoke()

    fun applyFlash() = CaptureSettingsApplier(this, 3).invoke()

    fun applyTorch() = CaptureSettingsApplier(this, 4).invoke()

    /**
     * Takes a picture and hands it to [captureListener]: in memory, or with RAW on, a DNG and a JPEG saved in
     * [folder]. A failed capture is reported to the [listener]. The options of a single flash are cleared
     * afterwards.
     */
    suspend fun takePicture(imageCapture: ImageCapture, folder: File, id: UUID) {
        // Metadata is taken before the capture starts, so the gravity vector is the one at the
        // shutter call, not at delivery.
        val metadata = frameMetadata()
        // Capture callbacks run on IO dispatcher threads; captureListener itself runs in the
        // calling coroutine after it resumes.
        val executor = Dispatchers.IO.asExecutor()
        try {
            if (imageCapture.outputFormat == ImageCapture.OUTPUT_FORMAT_RAW_JPEG) {
                // Both files are named after the capture id inside folder, e.g. <id>.dng and
                // <id>.jpg.
                val rawFile = File(folder, "$id.dng")
                val jpegFile = File(folder, "$id.jpg")
                // Suspends until both files are saved; a failed capture throws its
                // ImageCaptureException out of this block.
                coroutineScope {
                    DualCaptureLambda(
                        imageCapture,
                        ImageCapture.OutputFileOptions.Builder(rawFile).build(),
                        ImageCapture.OutputFileOptions.Builder(jpegFile).build(),
                        executor,
                        null
                    ).invoke(this)
                }
                captureListener?.invoke(id, metadata, FileImageResult(jpegFile), RawResult(rawFile))
            } else {
                // The ImageProxy is not closed here; it is handed on inside ImageResult.
                val image = suspendCancellableCoroutine<ImageProxy> { continuation ->
                    imageCapture.takePicture(executor, object : ImageCapture.OnImageCapturedCallback() {
                        override fun onCaptureSuccess(image: ImageProxy) = continuation.resume(image)
                        override fun onError(exception: ImageCaptureException) = continuation.resumeWithException(exception)
                    })
                }
                captureListener?.invoke(id, metadata, ImageResult(image), null)
            }
        } catch (e: ImageCaptureException) {
            // Only capture errors are caught and reported; cancellation and other exceptions
            // propagate after the finally block has run.
            Log.e("ProCameraSetup", "Capture $id failed", e)
            FirebaseCrashlytics.getInstance().recordException(e)
            listener.onCaptureFailed(id, false)
        } finally {
            // The finally block runs on success, failure and cancellation alike, so a single-flash
            // setting does not carry over to the next capture.
            if (flashFired) {
                flashFired = false
                cameraControl?.let {
                    // FLASH_STRENGTH_LEVEL exists only from API 35, so older versions clear just
                    // the flash mode.
                    if (Build.VERSION.SDK_INT >= 35) releaseParamKeys(it, CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_STRENGTH_LEVEL)
                    else releaseParamKeys(it, CaptureRequest.FLASH_MODE)
                }
            }
        }
    }

    /**
     * The lens calibration of the camera (intrinsics only when the first four values are set, distortion only when
     * not all zero) and the gravity vector at the time of the capture.
     */
    private fun frameMetadata(): ImageMeta {
        val info = cameraCharacteristics
        // LENS_INTRINSIC_CALIBRATION holds fx, fy, cx, cy and skew; a zero in any of the first
        // four drops the whole array to null.
        val intrinsics = info?.getCameraCharacteristic(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION)
            ?.takeIf { (0 until 4).all { index -> it[index] != 0f } }
        val distortion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // LENS_DISTORTION exists only from API 28 (P); an all-zero array counts as no
            // distortion.
            info?.getCameraCharacteristic(CameraCharacteristics.LENS_DISTORTION)?.takeUnless { it.all { v -> v == 0f } }
        } else {
            null
        }
        return ImageMeta(intrinsics, distortion, gravitySensor.gravity.copy())
    }

    fun releaseParamKeys(
        control: Camera2CameraControl,
        vararg keys: CaptureRequest.Key<*>
    ) {
        // Starts from the options now set on the control, removes only the given keys and writes
        // the rest back, so other manual settings stay in force.
        val options = CaptureRequestOptions.Builder.from(control.captureRequestOptions)
        for (key in keys) {
            options.clearCaptureRequestOption(key)
        }
        control.setCaptureRequestOptions(options.build())
    }
}
