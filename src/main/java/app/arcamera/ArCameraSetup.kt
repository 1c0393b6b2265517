/*
 * Creates an ARCore session that shares the back camera with the app's own Camera2 capture, and
 * closes it again. Callers run createArSession, then openCamera, then createImageReader, then
 * resumeSession. createArSession handles the camera permission and the ARCore install, then picks
 * a camera config. openCamera opens the device through ARCore's wrapped state callback.
 * createImageReader builds a YUV reader and capture session beside ARCore's own surfaces. The
 * nullable session, device, capture session and reader fields, plus the paused flag, are state
 * shared by these steps, and tearDown releases them in reverse order.
 */
package app.arcamera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.util.Log
import android.util.Size

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.ar.ScanArActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.ar.core.ArCoreApk
import com.google.ar.core.CameraConfig
import com.google.ar.core.CameraConfigFilter
import com.google.ar.core.Config
import com.google.ar.core.Session
import com.google.ar.core.exceptions.FatalException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.camera2.CameraThread
import app.onboarding.appScope
import app.preview.CameraListener
import camera.ArCoreCallback
import camera.CameraDeviceCallback

import java.util.ArrayList
import java.util.Collections
import java.util.EnumSet
import java.util.LinkedHashMap

class ArCameraSetup(val activity: ScanArActivity) {

    /**
     * Must be assigned before createImageReader or any error path of createArSession or
     * resumeSession runs, because those read it without a check and would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: CameraListener
    lateinit var cameraDeviceCallback: CameraDeviceCallback
    /**
     * Registered on ARCore's shared camera in createArSession, with the camera thread's handler,
     * so capture results arrive on that thread.
     */
    lateinit var arCaptureCallback: ArCaptureCallback

    lateinit var arCoreCallback: ArCoreCallback
    var secondaryCaptureCallback: ArCaptureCallback? = null
    var frameListener: ArImageListener? = null
    /**
     * If this or its handler is null, createArSession (after the permission and install steps),
     * openCamera and createImageReader return without doing anything.
     */
    var handlerHolder: CameraThread? = null

    /**
     * When true and no rationale is due, createArSession shows the denied dialog once and clears
     * the flag; the next call launches the system permission request instead.
     */
    var firstPermissionRequest = false
    /**
     * Passed inverted as the user-requested flag of requestInstall. ARCore may start its install
     * flow on the first call, and later calls after INSTALL_REQUESTED only check the result.
     */
    var installRequested = false
    var arSession: Session? = null
    /**
     * Starts true so resumeSession will act. It is cleared only after Session.resume succeeds, and
     * pauseSession sets it again.
     */
    var paused = true
    var stopped = false

    var cameraDevice: CameraDevice? = null
    var captureSession: CameraCaptureSession? = null
    var requestBuilder: CaptureRequest.Builder? = null
    var imageReader: ImageReader? = null
    var intrinsicCalibration: FloatArray? = null
    var lensDistortion: FloatArray? = null

    /**
     * Used only if it equals one of the sizes the sensor lists for YUV_420_888; otherwise the
     * fallback chooser in createImageReader picks the size.
     */
    var preferredSize: Size? = null

    /**
     * registerForActivityResult must run before the activity reaches STARTED, so this object has
     * to be constructed early in the activity's lifecycle.
     */
    val permissionLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission(), CameraPermissionCallback(this))

    /** The metadata of each capture by its sensor timestamp, until its image is processed; the camera thread adds. */
    val pendingSurfaces: MutableMap<Long, ImageMeta> = Collections.synchronizedMap(LinkedHashMap())

    /**
     * The order is reader, capture session, then device. A failure to close the reader or the
     * session is logged and not rethrown, so the device is still closed. The device field is
     * nulled before the suspending close, so a second call made meanwhile finds nothing to close.
     */
    suspend fun closeCameraResources() {
        try {
            imageReader?.close()
        } catch (e: Throwable) {
            Log.w("ArCameraSetup", "Failed to close image reader", e)
        }
        imageReader = null
        requestBuilder = null
        try {
            captureSession?.close()
        } catch (e: Throwable) {
            Log.w("ArCameraSetup", "Failed to close capture session", e)
        }
        captureSession = null
        cameraDevice?.let { device ->
            cameraDevice = null
            // The device close runs on the IO dispatcher, and any exception from it is swallowed.
            withContext(Dispatchers.IO) {
                runCatching { device.close() }
            }
        }
    }

    /**
     * Open CPU image reader to receive camera feed into the app itself.
     */
    suspend fun createImageReader() {
        // Returns silently while the AR session, camera device, camera thread or its handler is
        // missing, for example when openCamera has not finished.
        val session = arSession ?: return
        val device = cameraDevice ?: return
        val handlers = handlerHolder ?: return
        val handler = handlers.handler ?: return
        val sharedCamera = session.sharedCamera
        // ARCore's own output surfaces are copied, and CameraSessionSetup receives them as a fresh
        // ArrayList together with the new reader.
        val surfaceList = sharedCamera.arCoreSurfaces.toMutableList()
        val cameraManager =
            activity.applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val characteristics = cameraManager.getCameraCharacteristics(session.cameraConfig.cameraId)
        com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2.a().c(
            "cameraHardwareLevel",
            characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).toString()
        )
        // Only kept when none of the first four values is zero
        intrinsicCalibration = characteristics.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION)
            ?.takeIf { (0 until 4).all { index -> it[index] != 0F } }
        // LENS_DISTORTION exists only from API P. Below that, or when every coefficient is zero,
        // the field stays null.
        lensDistortion =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) characteristics.get(CameraCharacteristics.LENS_DISTORTION)
                ?.takeUnless { it.all { it == 0F } }
            else null
        intrinsicCalibration?.joinToString()
        lensDistortion?.joinToString()
        val streamConfigurationMap =
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return
        val outputFormat = ImageFormat.YUV_420_888
        val availableSizes = ArrayList<Size>()
        // The high-resolution sizes go into the list first, then the regular ones, and the
        // fallback chooser receives them in that order.
        streamConfigurationMap.getHighResolutionOutputSizes(outputFormat)?.let { formatSizes ->
            formatSizes.joinToString(", ")
            availableSizes.addAll(formatSizes)
        }
        streamConfigurationMap.getOutputSizes(outputFormat)?.let { formatSizes ->
            formatSizes.joinToString(", ")
            availableSizes.addAll(formatSizes)
        }
        // Example: with preferredSize 1920x1080 not listed, the chooser decides. If it yields
        // null, the IllegalStateException propagates to whoever called createImageReader.
        var size = availableSizes.firstOrNull { it == preferredSize }
            ?: com.bumptech.glide.f.a(availableSizes)
            ?: throw IllegalStateException(
                "Unable to determine suitable capture resolution from: ${availableSizes.joinToString(", ")}"
            )
        com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2.a().c("captureResolution", size.toString())

        Log.i("ArCameraSetup", "Creating image reader with resolution $size")
        // All the work happens inside the CameraSessionSetup constructor; it is run on the IO
        // dispatcher so the caller's thread is not blocked.
        withContext(Dispatchers.IO) {
            // The reader, the capture request and the capture session come from CameraSessionSetup.
            CameraSessionSetup(this@ArCameraSetup, size, device, sharedCamera, handler, ArrayList(surfaceList), characteristics)
        }
        (listener.snackbar as Snackbar?)?.dismiss()
        // Any snackbar left on the listener is dismissed and cleared once the capture pipeline
        // exists.
        listener.snackbar = null
        val scanActivity = listener.activity as ScanArActivity
        val cameraId = session.cameraConfig.cameraId
        val activityCameraManager =
            scanActivity.applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraCharacteristics = activityCameraManager.getCameraCharacteristics(cameraId)
        // Rotation falls back to 0 when the sensor does not report an orientation.
        scanActivity.cameraRotation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        // The crop rectangle becomes null when the characteristic is missing or reports zero
        // width.
        val cropRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE)
            ?.takeIf { it.width() > 0 }
        scanActivity.cropRect = cropRect
        size.toString()
        cropRect.toString()
    }

    /**
     * Follows the same pattern as the device: the field is cleared first, then the session is
     * closed on IO with errors ignored.
     */
    suspend fun closeArSession() {
        arSession?.let { session ->
            arSession = null
            withContext(Dispatchers.IO) {
                runCatching { session.close() }
            }
        }
    }

    /**
     * paused becomes true even if Session.pause throws, so a later resumeSession will try again.
     */
    fun pauseSession() {
        paused = true
        stopped = false
        try {
            arSession?.pause()
        } catch (e: Throwable) {
            Log.w("ArCameraSetup", "Failed to pause AR session", e)
        }
    }

    /**
     * A no-op while a session already exists. Without camera permission it shows a dialog or
     * requests the permission, and creates no session on that call.
     */
    suspend fun createArSession() {
        if (arSession != null) return
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                // INSTALL_REQUESTED returns early; creation happens on a later call, once the
                // install returns INSTALLED.
                when (ArCoreApk.getInstance().requestInstall(activity, !installRequested)) {
                    ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
                        installRequested = true
                        return
                    }
                    ArCoreApk.InstallStatus.INSTALLED -> Unit
                }
            } catch (e: UnavailableException) {
                Log.e("ArCameraSetup", "ArCoreApk is unavailable", e)
                return
            } catch (e: FatalException) {
                Log.e("ArCameraSetup", "ArCoreApk request install failed", e)
                listener.onError(e)
                return
            }
            val handlers = handlerHolder ?: return
            val handler = handlers.handler ?: return
            // Holds a session that is built but not yet stored. The finally block closes it on
            // every failure path; after success it is null, so nothing is closed.
            var pendingSession: Session? = null
            try {
                val session = Session(activity.applicationContext, EnumSet.of(Session.Feature.SHARED_CAMERA))
                pendingSession = session
                val filter = CameraConfigFilter(session)
                filter.setTargetFps(EnumSet.of(CameraConfig.TargetFps.TARGET_FPS_30))
                filter.setFacingDirection(CameraConfig.FacingDirection.BACK)
                filter.setDepthSensorUsage(EnumSet.of(CameraConfig.DepthSensorUsage.DO_NOT_USE))
                filter.setStereoCameraUsage(EnumSet.of(CameraConfig.StereoCameraUsage.DO_NOT_USE))
                // first() throws NoSuchElementException when no config matches the filter. The
                // generic Exception branch catches it, and the session is then closed in finally.
                val cameraConfig = session.getSupportedCameraConfigs(filter).first()
                session.cameraConfig = cameraConfig
                val sessionConfig = session.config.apply {
                    setFocusMode(Config.FocusMode.AUTO)
                    setDepthMode(Config.DepthMode.DISABLED)
                    setPlaneFindingMode(Config.PlaneFindingMode.DISABLED)
                    setLightEstimationMode(Config.LightEstimationMode.DISABLED)
                    setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE)
                }
                session.configure(sessionConfig)
                // A new session starts paused, so resumeSession will resume it once a capture
                // session exists.
                paused = true
                stopped = false
                session.sharedCamera.setCaptureCallback(arCaptureCallback, handler)
                arSession = session
                pendingSession = null
            } catch (e: UnavailableDeviceNotCompatibleException) {
                Log.e("ArCameraSetup", "Unsupported device", e)
                val activity = listener.activity as ScanArActivity
                val snackbar = Snackbar.make(
                    activity.binding.root,
                    activity.getString(R.string.scan_error_unsupportedDevice),
                    Snackbar.LENGTH_INDEFINITE
                ).apply {
                    setAction(R.string.general_ok) {
                        dismiss()
                        activity.finish()
                    }
                }
                snackbar.show()
                listener.snackbar = snackbar
            } catch (e: FatalException) {
                Log.e("ArCameraSetup", "Fatal error", e)
                // Waits for the teardown job before reporting, so camera and session resources are
                // released before the listener sees the error.
                tearDown().join()
                listener.onError(e)
            } catch (e: UnsatisfiedLinkError) {
                Log.e("ArCameraSetup", "Missing AR native lib", e)
                tearDown().join()
                listener.onError(e)
            } catch (e: Exception) {
                Log.e("ArCameraSetup", "Create AR session failed", e)
                com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2.a().b(e)
            } finally {
                // A session that was built but not stored is closed here.
                pendingSession?.let { unstored ->
                    withContext(Dispatchers.IO) {
                        runCatching { unstored.close() }
                    }
                }
            }
        } else {
            // Three outcomes: the rationale dialog, the one-time denied dialog with settings and
            // quit buttons, or the system request. Each dialog button passes its own code to
            // ScanDialogClickListener.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                MaterialAlertDialogBuilder(activity).apply {
                    setTitle(R.string.scan_cameraPermission_title)
                    setMessage(R.string.scan_cameraPermission_rationale)
                    setPositiveButton(R.string.general_ok, ScanDialogClickListener(this@ArCameraSetup, 0))
                    setCancelable(false)
                    show()
                }
            } else {
                if (firstPermissionRequest) {
                    firstPermissionRequest = false
                    MaterialAlertDialogBuilder(activity).apply {
                        setTitle(R.string.scan_cameraPermission_title)
                        setMessage(R.string.scan_cameraPermission_denied)
                        setPositiveButton(R.string.scan_cameraPermission_settings, ScanDialogClickListener(this@ArCameraSetup, 1))
                        setNegativeButton(R.string.scan_cameraPermission_quit, ScanDialogClickListener(this@ArCameraSetup, 2))
                        setCancelable(false)
                        show()
                    }
                } else {
                    permissionLauncher.launch(Manifest.permission.CAMERA)
                }
            }
        }
    }

    /**
     * Does nothing unless a session exists, a capture session exists and paused is true. A fatal
     * failure tears everything down; other failures are logged and passed on.
     */
    suspend fun resumeSession() {
        val session = arSession ?: return
        if (captureSession == null || !paused) return
        try {
            session.resume()
            paused = false
        } catch (e: FatalException) {
            Log.e("ArCameraSetup", "Can't resume AR session", e)
            tearDown().join()
            listener.onError(e)
        } catch (e: Exception) {
            Log.e("ArCameraSetup", "Resume AR session failed", e)
            com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2.a().b(e)
        }
    }

    fun isResumed(): Boolean {
        return activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    /**
     * Unconfined starts the coroutine in the caller's thread until the first suspension. The
     * returned Job lets callers wait, as the error paths here do with join.
     */
    fun tearDown(): Job {
        Log.i("ArCameraSetup", "tearDown")
        return appScope.launch(Dispatchers.Unconfined) {
            closeCameraResources()
            pauseSession()
            closeArSession()
        }
    }

    /**
     * Skips if both the device and the capture session are already set. The open result reaches
     * cameraDeviceCallback through ARCore's wrapping callback on the camera thread's handler.
     */
    suspend fun openCamera(isResumed: Boolean) {
        if (cameraDevice != null && captureSession != null) return

        val handlerHolder = handlerHolder ?: return
        val handler = handlerHolder.handler ?: return
        val session = arSession ?: return
        val cameraId = session.cameraConfig.cameraId ?: return
        val sharedCamera = session.sharedCamera
        val callback = sharedCamera.createARDeviceStateCallback(cameraDeviceCallback, handler)
        try {
            // openCamera is called on the IO dispatcher, and a successful call returns straight
            // away; the device itself arrives later through the callback.
            withContext(Dispatchers.IO) {
                val cameraManager =
                    activity.applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                cameraManager.openCamera(cameraId, callback, handler)
            }
            return
        } catch (e: CameraAccessException) {
            Log.e("ArCameraSetup", "Access to camera denied", e)
        } catch (e: Exception) {
            Log.e("ArCameraSetup", "Open camera failed", e)
        }
        // Only reached when opening the camera failed
        if (isResumed && this.isResumed()) {
            activity.lifecycleScope.launch { createImageReader() }
        }
    }

    companion object {
        /**
         * The entry 4 is present only from API P, and filterNotNull removes the null, keeping the
         * listed order. For example, on API 27 the array is [2, 0, 1, 3].
         */
        val supportedHardwareLevels: IntArray = arrayOf(
            2,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) 4 else null,
            0,
            1,
            3,
        ).filterNotNull().toIntArray()
        val excludedModels = setOf("Xiaomi MI 8", "Xiaomi MI 8 SE")
    }

}
