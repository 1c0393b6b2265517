package app.camera5

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.util.Log
import android.util.Size
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.lifecycle.lifecycleScope
import app.settings.loadSettings
import com.evrivel.realityscan.scan.pro.ScanProActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.launch

@androidx.annotation.OptIn(ExperimentalCamera2Interop::class)
class ProCameraSetup(private val activity: ScanProActivity) {
    private var previewSize: Size? = null
    lateinit var previewView: PreviewView
    private var controller: app.scan.ui.Controller? = null
    private var multiRole: a0.x_2? = null
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    var analyzer: ImageAnalysis.Analyzer? = null
    private var camera: Camera? = null
    private var camera2Control: Camera2CameraControl? = null
    private var cameraCharacteristics: Camera2CameraInfo? = null
    private var isAutoFocusEnabled: Boolean = false
    private var lastRotation: Int? = null
    private var transformMatrix: FloatArray? = null
    private var rotationMatrix: FloatArray? = null
    private var zoomRatio: Float = 0f
    private var lastFocusTime: Long = 0
    private var isFocusing: Boolean = false
    private val cameraState = CameraUiState()
    /**
     * Matched against Build.MODEL once, at construction; a model outside the pattern gets no
     * quirks.
     */
    private val quirks: Set<AeLockLostOnPauseQuirk> =
        if (AeLockLostOnPauseQuirk.devicePattern.containsMatchIn(Build.MODEL)) {
            setOf(AeLockLostOnPauseQuirk)
        } else {
            emptySet()
        }

    init {
        Log.i("ProCameraSetup", "Initialized with quirks: [${quirks.joinToString()}]")
    }

    /**
     * Registered from a property initializer, so this object must be built before the activity
     * reaches STARTED. A denied permission leaves the camera unstarted.
     */
    private val permissionLauncher =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                startCamera()
            }
        }

    /**
     * Returns false without starting anything when no camera is bound yet or no requested mode
     * survives the checks. A mode is dropped if the camera reports zero regions for it, or if it
     * is user-fixed: focus not Default, exposure not Default, or white balance locked. Returns
     * true once CameraX completes the action.
     */
    suspend fun startFocusAndMetering2(
        meteringPoint: MeteringPoint,
        afEnabled: Boolean,
        aeEnabled: Boolean,
        awbEnabled: Boolean
    ): Boolean {
        val cc = camera?.cameraControl ?: return false
        val chars = cameraCharacteristics
        // Missing characteristics count as zero regions, so every mode is treated as unsupported.
        val focusSupported = chars?.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0 > 0
        val exposureSupported = chars?.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0 > 0
        val whiteBalanceSupported = chars?.getCameraCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) ?: 0 > 0
        val actualAf = afEnabled && focusSupported && (cameraState.focus == FocusSetting.Default)
        val actualAe = aeEnabled && exposureSupported && (cameraState.exposureStatus == AutoExposureMode.Default)
        val actualAwb = awbEnabled && whiteBalanceSupported && !cameraState.whiteBalanceLock

        // Bits match FocusMeteringAction.FLAG_AF (1), FLAG_AE (2) and FLAG_AWB (4); AF plus AWB
        // gives 5.
        var flags = 0
        if (actualAf) flags = flags or 1
        if (actualAe) flags = flags or 2
        if (actualAwb) flags = flags or 4

        if (flags == 0) return false

        val action = FocusMeteringAction.Builder(meteringPoint, flags).build()

        cc.startFocusAndMetering(action).await()

        return true
    }

    /**
     * Visibility is recorded even before startCamera; until a preview exists nothing else changes.
     */
    fun updatePreviewSurface(enabled: Boolean) {
        cameraState.previewViewVisible = enabled
        // On devices that lose a locked exposure on pause, keep the streams running while hidden
        if (AeLockLostOnPauseQuirk !in quirks || enabled || cameraState.exposureStatus != AutoExposureMode.Locked) {
            setAnalyzer(if (enabled) analyzer else null)
            val preview = preview
            if (::previewView.isInitialized && preview != null) {
                val surfaceProvider = previewView.surfaceProvider
                preview.setSurfaceProvider(if (enabled) surfaceProvider else null)
            }
        }
    }

    /**
     * Does nothing until startCamera has built the analysis use case. Frames are delivered on
     * Dispatchers.Default.
     */
    fun setAnalyzer(analyzer: ImageAnalysis.Analyzer?) {
        if (analyzer == null) {
            imageAnalysis?.clearAnalyzer()
        } else {
            val executor = Dispatchers.Default.asExecutor()
            imageAnalysis?.setAnalyzer(executor, analyzer)
        }
    }

    /**
     * previewView must be set before this call. imageCapture is assigned synchronously, so a
     * repeat call returns even while binding is still pending.
     */
    fun startCamera() {
        if (imageCapture != null) {
            return
        }
        val useRaw = loadSettings(activity).useRaw
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        val imageCaptureBuilder = ImageCapture.Builder()
            .setOutputFormat(if (useRaw) ImageCapture.OUTPUT_FORMAT_RAW_JPEG else ImageCapture.OUTPUT_FORMAT_JPEG)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setResolutionSelector(
                ResolutionSelector.Builder()
                    .setResolutionStrategy(ResolutionStrategy.HIGHEST_AVAILABLE_STRATEGY)
                    .setResolutionFilter { supportedSizes, _ -> supportedSizes }
                    .setAllowedResolutionMode(ResolutionSelector.PREFER_HIGHER_RESOLUTION_OVER_CAPTURE_RATE)
                    .build()
            )
        imageCapture = imageCaptureBuilder.build()

        val previewBuilder = Preview.Builder()
        Camera2Interop.Extender(previewBuilder)
            .setSessionCaptureCallback(object : CameraCaptureSession.CaptureCallback() {})
        preview = previewBuilder.build()
        // The preview must exist before this, so its surface follows the view's current
        // visibility.
        updatePreviewSurface(previewView.visibility == View.VISIBLE)

        // Frames are rotated upright before analysis. The size aims at 1024x768, taking the
        // closest smaller size first and a larger one only when none is smaller.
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

        activity.lifecycleScope.launch {
            val cameraProvider = ProcessCameraProvider.awaitInstance(activity)
            // Drops earlier bindings so only these use cases share the camera.
            cameraProvider.unbindAll()
            val boundCamera = cameraProvider.bindToLifecycle(
                activity,
                cameraSelector,
                *listOfNotNull(preview, imageCapture, imageAnalysis).toTypedArray()
            )
            // Set only after binding completes; until then focus and metering calls return false.
            camera = boundCamera
            camera2Control = Camera2CameraControl.from(boundCamera.cameraControl)
            cameraCharacteristics = Camera2CameraInfo.from(boundCamera.cameraInfo)
        }
    }

    /**
     * Copies the current Camera2 options and removes the given keys, so those keys revert to their
     * defaults while every other set option is kept.
     */
    private fun applyRepeatingKeys(
        control: Camera2CameraControl,
        vararg keys: CaptureRequest.Key<*>
    ) {
        val options = CaptureRequestOptions.Builder.from(control.captureRequestOptions)
        for (key in keys) {
            options.clearCaptureRequestOption(key)
        }
        control.setCaptureRequestOptions(options.build())
    }
}
