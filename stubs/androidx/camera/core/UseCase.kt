/*
 * Stand-in for CameraX's preview and image analysis use cases and image proxies (androidx.camera:camera-core, not
 * served on Maven Central). The simulated camera (stubs/androidx/camera/lifecycle) hands them its frames: the preview
 * passes them to its surface provider (PreviewView), the analysis to its analyzer, one image at a time.
 */
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.util.Size
import androidx.camera.core.resolutionselector.ResolutionSelector
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** A use case builder that Camera2 interop can extend with capture request options and session callbacks. */
abstract class ExtendableBuilder<T> {
    internal val sessionCaptureCallbacks = ArrayList<CameraCaptureSession.CaptureCallback>()
    internal val requestOptions = LinkedHashMap<CaptureRequest.Key<*>, Any?>()
    internal var resolutionSelector: ResolutionSelector? = null
}

abstract class UseCase internal constructor(builder: ExtendableBuilder<*>) {
    internal val sessionCaptureCallbacks = builder.sessionCaptureCallbacks.toList()
    internal val requestOptions = builder.requestOptions.toMap()
    internal val resolutionSelector = builder.resolutionSelector

    /** The camera this use case is bound to, while bound. */
    @Volatile internal var boundTo: Any? = null
}

interface ImageInfo {
    val rotationDegrees: Int
    val timestamp: Long
}

interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int
    val format: Int
    val imageInfo: ImageInfo
    fun toBitmap(): Bitmap
}

/** An image held as a bitmap; closing it hands the buffer back to the camera. */
internal class BitmapImageProxy(
    private val bitmap: Bitmap,
    override val format: Int,
    rotation: Int,
    time: Long,
    private val onClose: () -> Unit,
) : ImageProxy {
    private val closed = AtomicBoolean(false)
    override val width get() = bitmap.width
    override val height get() = bitmap.height
    override val imageInfo = object : ImageInfo {
        override val rotationDegrees = rotation
        override val timestamp = time
    }

    override fun toBitmap(): Bitmap {
        check(!closed.get()) { "Image is already closed" }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true)
    }

    override fun close() {
        if (closed.compareAndSet(false, true)) onClose()
    }
}

/** A request for somewhere to show the preview; the consumer sets where the frames go. */
class SurfaceRequest internal constructor(val resolution: Size) {
    /** Receives each frame, and null when the request ends. */
    @Volatile internal var frameSink: ((Bitmap?) -> Unit)? = null

    internal fun deliver(frame: Bitmap?) {
        frameSink?.invoke(frame)
    }
}

class Preview private constructor(builder: Builder) : UseCase(builder) {
    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceRequest)
    }

    @Volatile private var provider: SurfaceProvider? = null
    @Volatile private var request: SurfaceRequest? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        request?.deliver(null)
        request = null
        this.provider = provider
    }

    /** Passes a frame of the running camera on; the first frame asks the provider for a surface (on its thread). */
    internal fun deliver(frame: Bitmap, mainExecutor: Executor) {
        val p = provider ?: return
        val r = request ?: SurfaceRequest(Size(frame.width, frame.height)).also {
            request = it
            mainExecutor.execute { if (provider === p) p.onSurfaceRequested(it) }
        }
        r.deliver(frame)
    }

    /** The camera stopped: the surface is no longer fed. */
    internal fun stop() {
        request?.deliver(null)
        request = null
    }

    class Builder : ExtendableBuilder<Preview>() {
        fun setResolutionSelector(selector: ResolutionSelector) = apply { resolutionSelector = selector }
        fun build() = Preview(this)
    }
}

class ImageAnalysis private constructor(builder: Builder) : UseCase(builder) {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    /** With rotation on, frames come upright (rotation 0) instead of sensor-oriented. */
    internal val outputRotationEnabled = builder.rotationEnabled

    @Volatile private var analyzer: Pair<Executor, Analyzer>? = null
    private val busy = AtomicBoolean(false)

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = executor to analyzer
    }

    fun clearAnalyzer() {
        analyzer = null
    }

    internal val wantsFrames: Boolean get() = analyzer != null

    /** Only the latest frame is kept: a frame is dropped while the analyzer still holds the previous image. */
    internal fun deliver(frame: Bitmap, timestamp: Long, rotationDegrees: Int) {
        val (executor, target) = analyzer ?: return
        if (!busy.compareAndSet(false, true)) return
        val image = BitmapImageProxy(frame, PixelFormat.RGBA_8888, rotationDegrees, timestamp) { busy.set(false) }
        executor.execute { target.analyze(image) }
    }

    class Builder : ExtendableBuilder<ImageAnalysis>() {
        internal var rotationEnabled = false

        fun setOutputImageRotationEnabled(enabled: Boolean) = apply { rotationEnabled = enabled }
        fun setResolutionSelector(selector: ResolutionSelector) = apply { resolutionSelector = selector }
        fun build() = ImageAnalysis(this)
    }
}
