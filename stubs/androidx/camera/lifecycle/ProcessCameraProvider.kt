/*
 * Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle, not served on Maven Central) and
 * the camera behind it. Binding opens the host's Camera2 device that the selector names (on Robolectric, a camera
 * that the device stand-in or a test registered with CameraManager) while the lifecycle owner is started. While it
 * is open, frames drawn from the simulated scene (stubs/device/CameraScene) go to the preview, the analysis and the
 * session capture callbacks about ten times a second of host time, and still pictures are drawn on request. Each
 * frame's capture request and result carry the settings in force (Camera2 options: exposure time, sensitivity, AE
 * and AWB locks, focus distance, flash, torch); exposure and flash change the image's brightness, and saved JPEGs
 * record the settings in their EXIF.
 */
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Size
import androidx.camera.camera2.interop.Camera2Access
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.BitmapImageProxy
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.StillCamera
import androidx.camera.core.TorchState
import androidx.camera.core.UseCase
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.await
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import device.CameraScene
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCaptureResult
import org.robolectric.shadows.ShadowTotalCaptureResult
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executor

class ProcessCameraProvider private constructor(private val context: Context) {
    private val cameras = HashMap<LifecycleOwner, SimulatedCamera>()

    /** Binds [useCases] to the camera [selector] names, open while [owner] is started. Main thread only. */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        // Nothing here checks the calling thread, whereas CameraX throws when this is called off
        // the main thread.
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val id = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == selector.lensFacing
        } ?: throw IllegalArgumentException("Provided camera selector unable to resolve a camera for the given use case")
        val camera = cameras.getOrPut(owner) { SimulatedCamera(context.applicationContext, manager, id, owner) }
        require(camera.cameraId == id) { "Use cases of one lifecycle owner can't be bound to two cameras" }
        for (useCase in useCases) {
            require(useCase.boundTo == null || useCase.boundTo === camera) { "Use case $useCase already bound to a different lifecycle." }
            camera.attach(useCase)
        }
        return camera
    }

    fun unbind(vararg useCases: UseCase) {
        for (camera in cameras.values) useCases.forEach(camera::detach)
    }

    fun unbindAll() {
        cameras.values.forEach(SimulatedCamera::release)
        cameras.clear()
    }

    companion object {
        private var instance: ProcessCameraProvider? = null

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
            val provider = synchronized(this) {
                instance?.takeIf { it.context === context.applicationContext }
                    ?: ProcessCameraProvider(context.applicationContext).also { instance = it }
            }
            // The future is already complete when it is returned. CameraX completes it only once
            // its initialization has finished, which can be later.
            return CallbackToFutureAdapter.getFuture { it.set(provider); "ProcessCameraProvider" }
        }

        suspend fun awaitInstance(context: Context): ProcessCameraProvider = getInstance(context).await()
    }
}

/** The settings a frame is taken with. */
private class FrameSettings(val exposureTime: Long, val sensitivity: Int, val focusDistance: Float, val aeLocked: Boolean,
                            val awbLocked: Boolean, val torch: Boolean, val flash: Boolean) {
    /** Light on the sensor relative to the automatic exposure; flash and torch add light the exposure doesn't follow. */
    fun gain(autoExposure: Boolean) =
        exposureTime.toFloat() * sensitivity / (AUTO_EXPOSURE_TIME * AUTO_SENSITIVITY) * if ((flash || torch) && !autoExposure) 1.5f else 1f

    companion object {
        const val AUTO_EXPOSURE_TIME = 16_666_667L
        const val AUTO_SENSITIVITY = 200
    }
}

private class SimulatedCamera(
    private val context: Context,
    private val manager: CameraManager,
    override val cameraId: String,
    private val owner: LifecycleOwner,
) : Camera, CameraControl, CameraInfo, Camera2Access, StillCamera, DefaultLifecycleObserver {
    override val characteristics: CameraCharacteristics = manager.getCameraCharacteristics(cameraId)
    override val cameraControl: CameraControl get() = this
    override val cameraInfo: CameraInfo get() = this
    override val torchState: LiveData<Int> = MutableLiveData(TorchState.OFF)
    @Volatile override var requestOptions = CaptureRequestOptions.Builder().build()

    private val thread = HandlerThread("CameraX-$cameraId").apply { start() }
    private val handler = Handler(thread.looper)
    private val useCases = ArrayList<UseCase>()
    private val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
    @Volatile private var device: CameraDevice? = null
    @Volatile private var session: CameraCaptureSession? = null
    @Volatile private var torch = false
    private var lockedExposure = Pair(FrameSettings.AUTO_EXPOSURE_TIME, FrameSettings.AUTO_SENSITIVITY)
    private var frameNumber = 0L
    private var released = false

    init {
        owner.lifecycle.addObserver(this)
    }

    fun attach(useCase: UseCase) {
        useCase.boundTo = this
        synchronized(useCases) { if (useCase !in useCases) useCases += useCase }
    }

    fun detach(useCase: UseCase) {
        synchronized(useCases) { if (!useCases.remove(useCase)) return }
        useCase.boundTo = null
        (useCase as? Preview)?.stop()
    }

    fun release() {
        synchronized(useCases) { useCases.toList() }.forEach(::detach)
        released = true
        owner.lifecycle.removeObserver(this)
        handler.post { close() }
        thread.quitSafely()
    }

    override fun onStart(owner: LifecycleOwner) {
        handler.post { open() }
    }

    override fun onStop(owner: LifecycleOwner) {
        handler.post { close() }
    }

    override fun onDestroy(owner: LifecycleOwner) = release()

    private fun open() {
        if (device != null || released) return
        try {
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    device = camera
                    camera.createCaptureSession(emptyList(), object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(s: CameraCaptureSession) {
                            session = s
                            handler.post { frame() }
                        }

                        override fun onConfigureFailed(s: CameraCaptureSession) {
                            close()
                        }
                    }, handler)
                }

                override fun onDisconnected(camera: CameraDevice) = close()
                override fun onError(camera: CameraDevice, error: Int) = close()
            }, handler)
        } catch (e: Exception) {
            android.util.Log.e("CameraX", "Unable to open camera $cameraId", e)
        }
    }

    /**
     * Closing leaves the torch flag and torchState as they were. CameraX sets the torch state back
     * to OFF when the camera becomes inactive.
     */
    private fun close() {
        handler.removeCallbacksAndMessages(FRAME_TOKEN)
        session = null
        device?.close()
        device = null
        synchronized(useCases) { useCases.toList() }.filterIsInstance<Preview>().forEach(Preview::stop)
    }

    /** One preview frame: drawn for the preview and the analysis, reported to the session callbacks. */
    private fun frame() {
        val s = session ?: return
        val cases = synchronized(useCases) { useCases.toList() }
        val settings = settings(null)
        val gain = settings.gain(autoExposure(null))
        val pose = CameraScene.pose()
        val now = SystemClock.elapsedRealtimeNanos()
        for (preview in cases.filterIsInstance<Preview>()) {
            // Preview frames are always 480 by 640, and the preview's resolution selector is not
            // consulted. CameraX picks the preview size through that selector.
            val bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
            CameraScene.render(bitmap, pose, gain, 0)
            preview.deliver(bitmap, ContextCompat.getMainExecutor(context))
        }
        for (analysis in cases.filterIsInstance<ImageAnalysis>().filter { it.wantsFrames }) {
            val size = pickSize(analysis, ImageFormat.YUV_420_888)
            val rotation = if (analysis.outputRotationEnabled) 0 else sensorOrientation
            val bitmap = if (rotation % 180 == 0) Bitmap.createBitmap(size.height, size.width, Bitmap.Config.ARGB_8888)
                else Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            CameraScene.render(bitmap, pose, gain, rotation)
            analysis.deliver(bitmap, now, rotation)
        }
        report(s, cases, CameraDevice.TEMPLATE_PREVIEW, settings, now)
        handler.postAtTime({ frame() }, FRAME_TOKEN, SystemClock.uptimeMillis() + FRAME_MS)
    }

    private fun autoExposure(still: ImageCapture?) = option(CaptureRequest.CONTROL_AE_MODE, still) != CaptureRequest.CONTROL_AE_MODE_OFF &&
        option(CaptureRequest.CONTROL_AE_LOCK, still) != true

    private fun <T> option(key: CaptureRequest.Key<T>, still: ImageCapture?): T? {
        @Suppress("UNCHECKED_CAST")
        return requestOptions.getCaptureRequestOption(key) ?: still?.requestOptions?.get(key) as T?
    }

    /** The settings in force: manual values where the options turn the automatic ones off. */
    private fun settings(still: ImageCapture?): FrameSettings {
        val manualExposure = option(CaptureRequest.CONTROL_AE_MODE, still) == CaptureRequest.CONTROL_AE_MODE_OFF
        val aeLocked = option(CaptureRequest.CONTROL_AE_LOCK, still) == true
        val (time, iso) = when {
            manualExposure -> Pair(option(CaptureRequest.SENSOR_EXPOSURE_TIME, still) ?: lockedExposure.first,
                option(CaptureRequest.SENSOR_SENSITIVITY, still) ?: lockedExposure.second)
            aeLocked -> lockedExposure
            else -> Pair(FrameSettings.AUTO_EXPOSURE_TIME, FrameSettings.AUTO_SENSITIVITY).also { lockedExposure = it }
        }
        val focus = if (option(CaptureRequest.CONTROL_AF_MODE, still) == CaptureRequest.CONTROL_AF_MODE_OFF) {
            option(CaptureRequest.LENS_FOCUS_DISTANCE, still) ?: 0f
        } else {
            1f / CameraScene.radius
        }
        // FLASH_MODE_AUTO never fires the flash here. In CameraX that mode fires it when the scene
        // is dark enough.
        val flash = still != null && hasFlashUnit() && (still.flashMode == ImageCapture.FLASH_MODE_ON ||
            option(CaptureRequest.FLASH_MODE, still) == CaptureRequest.FLASH_MODE_SINGLE)
        return FrameSettings(time, iso, focus, aeLocked, option(CaptureRequest.CONTROL_AWB_LOCK, still) == true, torch, flash)
    }

    /** Builds the request a frame was taken with and reports it, with its result, to the session callbacks. */
    private fun report(s: CameraCaptureSession, cases: List<UseCase>, template: Int, settings: FrameSettings, time: Long) {
        val callbacks = cases.flatMap { it.sessionCaptureCallbacks }
        if (callbacks.isEmpty()) return
        val d = device ?: return
        val builder = d.createCaptureRequest(template)
        for ((key, value) in cases.flatMap { it.requestOptions.entries } + requestOptions.values.entries) {
            @Suppress("UNCHECKED_CAST")
            builder.set(key as CaptureRequest.Key<Any?>, value)
        }
        val request = builder.build()
        val result = ShadowTotalCaptureResult.newTotalCaptureResult()
        val shadow = Shadow.extract<ShadowCaptureResult>(result)
        shadow.set(CaptureResult.SENSOR_TIMESTAMP, time)
        shadow.set(CaptureResult.SENSOR_EXPOSURE_TIME, settings.exposureTime)
        shadow.set(CaptureResult.SENSOR_SENSITIVITY, settings.sensitivity)
        shadow.set(CaptureResult.LENS_FOCUS_DISTANCE, settings.focusDistance)
        shadow.set(CaptureResult.CONTROL_AE_LOCK, settings.aeLocked)
        shadow.set(CaptureResult.CONTROL_AWB_LOCK, settings.awbLocked)
        shadow.set(CaptureResult.FLASH_STATE, if (settings.flash || settings.torch) CaptureResult.FLASH_STATE_FIRED else CaptureResult.FLASH_STATE_READY)
        val number = ++frameNumber
        for (callback in callbacks) {
            callback.onCaptureStarted(s, request, time, number)
            callback.onCaptureCompleted(s, request, result)
        }
    }

    private fun pickSize(useCase: UseCase, format: Int): Size {
        val sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(format)?.toList()
            ?.takeIf { it.isNotEmpty() } ?: DEFAULT_SIZES
        return useCase.resolutionSelector?.sort(sizes, sensorOrientation)?.firstOrNull()
            ?: sizes.maxBy { it.width.toLong() * it.height }
    }

    // CameraControl

    override fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> =
        CallbackToFutureAdapter.getFuture { completer ->
            handler.post {
                if (session == null) completer.setException(CameraControl.OperationCanceledException("Camera is not active."))
                // The simulated lens focuses at once on what the point shows.
                else completer.set(FocusMeteringResult(action.isAutoFocus))
            }
            "startFocusAndMetering"
        }

    /**
     * Completes at once even when the camera isn't open. In CameraX this future fails with
     * OperationCanceledException while the camera is not active.
     */
    override fun cancelFocusAndMetering(): ListenableFuture<Void> = CallbackToFutureAdapter.getFuture { it.set(null); "cancelFocusAndMetering" }

    override fun enableTorch(torch: Boolean): ListenableFuture<Void> = CallbackToFutureAdapter.getFuture { completer ->
        handler.post {
            when {
                !hasFlashUnit() -> completer.setException(IllegalStateException("No flash unit"))
                session == null -> completer.setException(CameraControl.OperationCanceledException("Camera is not active."))
                else -> {
                    this.torch = torch
                    (torchState as MutableLiveData<Int>).postValue(if (torch) TorchState.ON else TorchState.OFF)
                    completer.set(null)
                }
            }
        }
        "enableTorch"
    }

    override fun hasFlashUnit() = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true

    /** Completes when the next request carries the options. */
    override fun optionsApplied(): ListenableFuture<Void> = CallbackToFutureAdapter.getFuture { completer ->
        handler.post { completer.set(null) }
        "optionsApplied"
    }

    // Still pictures

    override fun takePicture(capture: ImageCapture, executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
        handler.post {
            val picture = still(capture, executor, { callback.onCaptureStarted() }) { callback.onError(it) } ?: return@post
            // The image's rotation is the sensor orientation alone. CameraX also takes the use
            // case's target rotation into account.
            val image = BitmapImageProxy(picture.first, ImageFormat.JPEG, sensorOrientation, picture.second) {}
            executor.execute { callback.onCaptureSuccess(image) }
        }
    }

    override fun takePicture(capture: ImageCapture, outputs: List<ImageCapture.OutputFileOptions>, executor: Executor,
                             callback: ImageCapture.OnImageSavedCallback) {
        handler.post {
            val picture = still(capture, executor, { callback.onCaptureStarted() }) { callback.onError(it) } ?: return@post
            val formats = when {
                outputs.size == 2 -> listOf(ImageFormat.RAW_SENSOR, ImageFormat.JPEG)
                capture.outputFormat == ImageCapture.OUTPUT_FORMAT_RAW -> listOf(ImageFormat.RAW_SENSOR)
                else -> listOf(ImageFormat.JPEG)
            }
            for ((output, format) in outputs.zip(formats)) {
                try {
                    if (format == ImageFormat.JPEG) writeJpeg(picture.first, output.file, settings(capture))
                    else writeDng(picture.first, output.file)
                    executor.execute { callback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(output.file), format)) }
                } catch (e: IOException) {
                    executor.execute { callback.onError(ImageCaptureException(ImageCaptureException.ERROR_FILE_IO, "Failed to write ${output.file}", e)) }
                    return@post
                }
            }
        }
    }

    /** Takes one still with the settings in force (on the camera thread); null when the camera is closed. */
    private fun still(capture: ImageCapture, executor: Executor, started: () -> Unit, failed: (ImageCaptureException) -> Unit): Pair<Bitmap, Long>? {
        val s = session
        if (s == null) {
            executor.execute { failed(ImageCaptureException(ImageCaptureException.ERROR_CAMERA_CLOSED, "Camera is closed.", null)) }
            return null
        }
        executor.execute { started() }
        val settings = settings(capture)
        val time = SystemClock.elapsedRealtimeNanos()
        val size = pickSize(capture, ImageFormat.JPEG)
        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        CameraScene.render(bitmap, CameraScene.pose(), settings.gain(autoExposure(capture)), sensorOrientation)
        report(s, synchronized(useCases) { useCases.toList() }, CameraDevice.TEMPLATE_STILL_CAPTURE, settings, time)
        return Pair(bitmap, time)
    }

    private fun writeJpeg(bitmap: Bitmap, file: File, settings: FrameSettings) {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The host's legacy graphics write a placeholder instead of a JPEG: it has no EXIF to fill.
        val start = file.inputStream().use { byteArrayOf(it.read().toByte(), it.read().toByte()) }
        if (start[0] != 0xFF.toByte() || start[1] != 0xD8.toByte()) return
        val exif = ExifInterface(file)
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, when (sensorOrientation) {
            90 -> ExifInterface.ORIENTATION_ROTATE_90
            180 -> ExifInterface.ORIENTATION_ROTATE_180
            270 -> ExifInterface.ORIENTATION_ROTATE_270
            else -> ExifInterface.ORIENTATION_NORMAL
        }.toString())
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, (settings.exposureTime / 1e9).toString())
        exif.setAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, settings.sensitivity.toString())
        exif.setAttribute(ExifInterface.TAG_FLASH, if (settings.flash) "1" else "0")
        exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, if (settings.awbLocked) "1" else "0")
        if (settings.focusDistance > 0f) exif.setAttribute(ExifInterface.TAG_SUBJECT_DISTANCE, (1f / settings.focusDistance).toString())
        exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER)
        exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL)
        exif.saveAttributes()
    }

    /** Writes the sensor's raw data (RGGB Bayer mosaic, 16 bits) as a DNG: a TIFF with the DNG tags a reader needs. */
    private fun writeDng(bitmap: Bitmap, file: File) {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val model = "Simulated camera\u0000".toByteArray()
        val entries = 15
        val ifdSize = 2 + entries * 12 + 4
        val modelOffset = 8 + ifdSize
        val matrixOffset = modelOffset + model.size
        val dataOffset = matrixOffset + 9 * 8
        val header = ByteBuffer.allocate(dataOffset).order(ByteOrder.LITTLE_ENDIAN)
        header.put('I'.code.toByte()).put('I'.code.toByte()).putShort(42).putInt(8)
        header.putShort(entries.toShort())
        fun entry(tag: Int, type: Int, count: Int, value: Int) {
            header.putShort(tag.toShort()).putShort(type.toShort()).putInt(count).putInt(value)
        }
        fun shortEntry(tag: Int, value: Int) {
            header.putShort(tag.toShort()).putShort(3).putInt(1).putShort(value.toShort()).putShort(0)
        }
        entry(254, 4, 1, 0)
        entry(256, 4, 1, w)
        entry(257, 4, 1, h)
        shortEntry(258, 16)
        shortEntry(259, 1)
        shortEntry(262, 32803)
        entry(273, 4, 1, dataOffset)
        shortEntry(277, 1)
        entry(278, 4, 1, h)
        entry(279, 4, 1, w * h * 2)
        header.putShort(33421.toShort()).putShort(3).putInt(2).putShort(2).putShort(2)
        header.putShort(33422.toShort()).putShort(1).putInt(4).put(byteArrayOf(0, 1, 1, 2))
        header.putShort(50706.toShort()).putShort(1).putInt(4).put(byteArrayOf(1, 4, 0, 0))
        entry(50708, 2, model.size, modelOffset)
        entry(50721, 10, 9, matrixOffset)
        header.putInt(0)
        header.put(model)
        for (i in 0 until 9) header.putInt(if (i % 4 == 0) 1 else 0).putInt(1)
        DataOutputStream(FileOutputStream(file).buffered()).use { out ->
            out.write(header.array())
            val row = ByteBuffer.allocate(w * 2).order(ByteOrder.LITTLE_ENDIAN)
            for (y in 0 until h) {
                row.clear()
                for (x in 0 until w) {
                    val c = pixels[y * w + x]
                    val v = when ((y % 2) * 2 + x % 2) {
                        0 -> Color.red(c)
                        3 -> Color.blue(c)
                        else -> Color.green(c)
                    }
                    row.putShort((v * 257).toShort())
                }
                out.write(row.array())
            }
        }
    }

    private companion object {
        val FRAME_TOKEN = Any()
        const val FRAME_MS = 100L
        val DEFAULT_SIZES = listOf(Size(2048, 1536), Size(1920, 1080), Size(1600, 1200), Size(1280, 960), Size(1280, 720),
            Size(1024, 768), Size(640, 480))
    }
}
