/*
 * Stand-in for CameraX's Camera2 interop (androidx.camera:camera-camera2, not served on Maven Central): capture
 * request options set on the running camera or on a use case, session capture callbacks, and the Camera2 id and
 * characteristics behind a CameraX camera.
 */
package androidx.camera.camera2.interop

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.ExtendableBuilder
import com.google.common.util.concurrent.ListenableFuture

/**
 * A plain annotation here; in CameraX it is an opt-in marker, so uses without an opt-in are
 * flagged there but pass unnoticed here.
 */
annotation class ExperimentalCamera2Interop

class CaptureRequestOptions internal constructor(internal val values: Map<CaptureRequest.Key<*>, Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getCaptureRequestOption(key: CaptureRequest.Key<T>): T? = values[key] as T?

    class Builder {
        private val values = LinkedHashMap<CaptureRequest.Key<*>, Any?>()

        fun <T> setCaptureRequestOption(key: CaptureRequest.Key<T>, value: T) = apply { values[key] = value }
        fun <T> clearCaptureRequestOption(key: CaptureRequest.Key<T>) = apply { values.remove(key) }
        fun build() = CaptureRequestOptions(LinkedHashMap(values))

        companion object {
            @JvmStatic
            fun from(options: CaptureRequestOptions) = Builder().also { it.values.putAll(options.values) }
        }
    }
}

/** What a bound camera offers to Camera2 interop. */
internal interface Camera2Access {
    val cameraId: String
    val characteristics: CameraCharacteristics
    var requestOptions: CaptureRequestOptions
    fun optionsApplied(): ListenableFuture<Void>
}

class Camera2CameraControl private constructor(private val camera: Camera2Access) {
    val captureRequestOptions: CaptureRequestOptions get() = camera.requestOptions

    /** Replaces the options of the repeating and still requests. */
    fun setCaptureRequestOptions(bundle: CaptureRequestOptions): ListenableFuture<Void> {
        camera.requestOptions = bundle
        return camera.optionsApplied()
    }

    /** Adds to (or overrides in) the options in force. */
    fun addCaptureRequestOptions(bundle: CaptureRequestOptions): ListenableFuture<Void> {
        camera.requestOptions = CaptureRequestOptions(LinkedHashMap(camera.requestOptions.values).apply { putAll(bundle.values) })
        return camera.optionsApplied()
    }

    fun clearCaptureRequestOptions(): ListenableFuture<Void> {
        camera.requestOptions = CaptureRequestOptions(emptyMap())
        return camera.optionsApplied()
    }

    companion object {
        @JvmStatic
        fun from(cameraControl: CameraControl) = Camera2CameraControl(
            cameraControl as? Camera2Access ?: throw IllegalArgumentException("CameraControl doesn't contain Camera2 implementation."))
    }
}

class Camera2CameraInfo private constructor(private val camera: Camera2Access) {
    val cameraId: String get() = camera.cameraId

    fun <T> getCameraCharacteristic(key: CameraCharacteristics.Key<T>): T? = camera.characteristics.get(key)

    companion object {
        @JvmStatic
        fun from(cameraInfo: CameraInfo) = Camera2CameraInfo(
            cameraInfo as? Camera2Access ?: throw IllegalArgumentException("CameraInfo doesn't contain Camera2 implementation."))
    }
}

class Camera2Interop private constructor() {
    class Extender<T>(private val builder: ExtendableBuilder<T>) {
        fun <V> setCaptureRequestOption(key: CaptureRequest.Key<V>, value: V) = apply { builder.requestOptions[key] = value }

        fun setSessionCaptureCallback(callback: CameraCaptureSession.CaptureCallback) = apply {
            builder.sessionCaptureCallbacks += callback
        }
    }
}
