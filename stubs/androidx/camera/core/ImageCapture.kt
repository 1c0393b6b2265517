/*
 * Stand-in for CameraX's ImageCapture (androidx.camera:camera-core, not served on Maven Central): still pictures,
 * in memory or saved to files (JPEG, or RAW (DNG) and JPEG together), taken by the simulated camera of
 * stubs/androidx/camera/lifecycle with the settings then in force.
 */
package androidx.camera.core

import android.graphics.Bitmap
import android.net.Uri
import androidx.camera.core.resolutionselector.ResolutionSelector
import java.io.File
import java.util.concurrent.Executor

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause) {
    companion object {
        const val ERROR_UNKNOWN = 0
        const val ERROR_FILE_IO = 1
        const val ERROR_CAPTURE_FAILED = 2
        const val ERROR_CAMERA_CLOSED = 3
        const val ERROR_INVALID_CAMERA = 4
    }
}

/** What a bound camera does for [ImageCapture]. */
internal interface StillCamera {
    fun takePicture(capture: ImageCapture, executor: Executor, callback: ImageCapture.OnImageCapturedCallback)
    fun takePicture(capture: ImageCapture, outputs: List<ImageCapture.OutputFileOptions>, executor: Executor, callback: ImageCapture.OnImageSavedCallback)
}

class ImageCapture private constructor(builder: Builder) : UseCase(builder) {
    val outputFormat = builder.outputFormat
    /**
     * Kept only to be read back: the simulated camera takes every picture the same way whatever
     * the mode, whereas CameraX trades latency against quality by it.
     */
    val captureMode = builder.captureMode

    @Volatile var flashMode = builder.flashMode
        set(value) {
            require(value in FLASH_MODE_AUTO..FLASH_MODE_OFF) { "Invalid flash mode: $value" }
            field = value
        }

    interface OnImageSavedCallback {
        fun onCaptureStarted() {}
        fun onCaptureProcessProgressed(progress: Int) {}
        fun onPostviewBitmapAvailable(bitmap: Bitmap) {}
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    abstract class OnImageCapturedCallback {
        open fun onCaptureStarted() {}
        open fun onCaptureProcessProgressed(progress: Int) {}
        open fun onPostviewBitmapAvailable(bitmap: Bitmap) {}
        open fun onCaptureSuccess(image: ImageProxy) {}
        open fun onError(exception: ImageCaptureException) {}
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?, val imageFormat: Int)

    /** Takes a picture and hands it over in memory. */
    fun takePicture(executor: Executor, callback: OnImageCapturedCallback) {
        val camera = boundTo as StillCamera?
        if (camera == null) {
            executor.execute { callback.onError(notBound()) }
            return
        }
        camera.takePicture(this, executor, callback)
    }

    /** Takes a picture and saves it to the file of [outputFileOptions] (JPEG, or DNG for [OUTPUT_FORMAT_RAW]). */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        require(outputFormat != OUTPUT_FORMAT_RAW_JPEG) { "RAW+JPEG needs two output file options" }
        save(listOf(outputFileOptions), executor, callback)
    }

    /** Takes one picture in RAW and JPEG at once; [callback] hears of each file as it is saved. */
    fun takePicture(rawOutputFileOptions: OutputFileOptions, jpegOutputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        require(outputFormat == OUTPUT_FORMAT_RAW_JPEG) { "Two output files need OUTPUT_FORMAT_RAW_JPEG" }
        save(listOf(rawOutputFileOptions, jpegOutputFileOptions), executor, callback)
    }

    private fun save(outputs: List<OutputFileOptions>, executor: Executor, callback: OnImageSavedCallback) {
        val camera = boundTo as StillCamera?
        if (camera == null) {
            executor.execute { callback.onError(notBound()) }
            return
        }
        camera.takePicture(this, outputs, executor, callback)
    }

    private fun notBound() = ImageCaptureException(ImageCaptureException.ERROR_INVALID_CAMERA, "Not bound to a valid Camera [$this]", null)

    class Builder : ExtendableBuilder<ImageCapture>() {
        internal var outputFormat = OUTPUT_FORMAT_JPEG
        internal var captureMode = CAPTURE_MODE_MINIMIZE_LATENCY
        internal var flashMode = FLASH_MODE_OFF

        fun setOutputFormat(format: Int) = apply { outputFormat = format }
        fun setCaptureMode(mode: Int) = apply { captureMode = mode }
        fun setFlashMode(mode: Int) = apply { flashMode = mode }
        fun setResolutionSelector(selector: ResolutionSelector) = apply { resolutionSelector = selector }
        fun build() = ImageCapture(this)
    }

    companion object {
        const val OUTPUT_FORMAT_JPEG = 0
        const val OUTPUT_FORMAT_RAW = 2
        const val OUTPUT_FORMAT_RAW_JPEG = 3

        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1

        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
    }
}
