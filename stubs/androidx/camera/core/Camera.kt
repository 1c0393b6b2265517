/*
 * Stand-in for CameraX core (androidx.camera:camera-core, not served on Maven Central): the bound camera, its
 * control and info, the camera selector and focus/metering actions, with the members the app calls. The camera
 * behind them is the simulated one of stubs/androidx/camera/lifecycle (a Camera2 device of the host, frames drawn
 * from stubs/device/CameraScene).
 */
package androidx.camera.core

import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.ListenableFuture

interface Camera {
    val cameraControl: CameraControl
    val cameraInfo: CameraInfo
}

interface CameraControl {
    fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult>
    fun cancelFocusAndMetering(): ListenableFuture<Void>
    fun enableTorch(torch: Boolean): ListenableFuture<Void>

    class OperationCanceledException(message: String) : Exception(message)
}

interface CameraInfo {
    /** [TorchState.ON] or [TorchState.OFF]. */
    val torchState: LiveData<Int>
    fun hasFlashUnit(): Boolean
}

object TorchState {
    const val OFF = 0
    const val ON = 1
}

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
    }
}

/** A point on the preview, normalised to 0..1, with its size as a fraction of the view. */
class MeteringPoint internal constructor(val x: Float, val y: Float, val size: Float)

/** Makes metering points from coordinates in a view of the given size. */
class MeteringPointFactory(private val width: Float, private val height: Float) {
    fun createPoint(x: Float, y: Float) = MeteringPoint(x / width, y / height, 0.15f)
}

class FocusMeteringAction private constructor(val point: MeteringPoint, val flags: Int) {
    val isAutoFocus: Boolean get() = flags and FLAG_AF != 0
    val isAutoExposure: Boolean get() = flags and FLAG_AE != 0
    val isAutoWhiteBalance: Boolean get() = flags and FLAG_AWB != 0

    class Builder @JvmOverloads constructor(
        private val point: MeteringPoint,
        private val flags: Int = FLAG_AF or FLAG_AE or FLAG_AWB,
    ) {
        fun build(): FocusMeteringAction {
            require(flags and (FLAG_AF or FLAG_AE or FLAG_AWB) != 0) { "Invalid metering mode $flags" }
            return FocusMeteringAction(point, flags)
        }
    }

    companion object {
        const val FLAG_AF = 1
        const val FLAG_AE = 2
        const val FLAG_AWB = 4
    }
}

class FocusMeteringResult internal constructor(val isFocusSuccessful: Boolean)
