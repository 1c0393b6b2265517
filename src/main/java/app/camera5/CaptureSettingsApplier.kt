/*
 * Pushes one setting from a ProCameraSetup's cameraSettings onto its camera, with kind choosing
 * the setting: 0 focus, 1 exposure, 2 white balance lock, 3 flash mode, and anything else the
 * torch. Each branch reads the setting when invoked, so one instance can be invoked again after
 * the value changes. Manual values are written as Camera2 capture request options through
 * cameraControl. Going back to automatic removes those keys through releaseParamKeys instead of
 * writing default values. When the needed camera reference is null, as after onDestroy, the branch
 * changes nothing and still returns Unit.
 */
package app.camera5

import android.hardware.camera2.CaptureRequest
import android.util.Log
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.ImageCapture
import java.util.concurrent.Future

/**
 * Applies one of the camera settings of [ProCameraSetup] to its camera.
 *
 * [invoke] dispatches to the per-call branch via [kind].
 */
class CaptureSettingsApplier(
    private val controller: ProCameraSetup,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val setup = controller
                val cameraSettings = setup.cameraSettings
                val focus = cameraSettings.focus
                // Manual focus turns AF off and sets LENS_FOCUS_DISTANCE from focus.distance.
                // Camera2 gives this value in diopters, so 0 means infinity.
                if (focus is ManualFocusSetting) {
                    setup.cameraControl?.let {
                        val options = CaptureRequestOptions.Builder()
                        options.setCaptureRequestOption(
                            CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_OFF
                        )
                        options.setCaptureRequestOption(CaptureRequest.LENS_FOCUS_DISTANCE, focus.distance)
                        it.addCaptureRequestOptions(options.build())
                    }
                } else {
                    // Focus must be either ManualFocusSetting or AutoFocusState. Any other value
                    // throws NoWhenBranchMatchedException.
                    if (focus != AutoFocusState) throw NoWhenBranchMatchedException()
                    // For auto focus, any running focus-and-metering action is cancelled before
                    // the manual AF keys are released, so the camera's own AF takes over.
                    setup.camera?.cameraControl?.cancelFocusAndMetering()
                    setup.cameraControl?.let {
                        setup.releaseParamKeys(
                            it,
                            CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.LENS_FOCUS_DISTANCE
                        )
                    }
                }
                Unit
            }
            1 -> {
                val setup = controller
                val exposure = setup.cameraSettings.exposure
                // Default releases all four AE keys, including the lock, so neither an earlier
                // lock nor earlier manual values still apply.
                if (exposure == AutoExposureMode.Default) {
                    setup.cameraControl?.let {
                        setup.releaseParamKeys(
                            it,
                            CaptureRequest.CONTROL_AE_LOCK,
                            CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.SENSOR_EXPOSURE_TIME,
                            CaptureRequest.SENSOR_SENSITIVITY
                        )
                    }
                } else if (exposure == AutoExposureMode.Locked) {
                    // Locked sets CONTROL_AE_LOCK and drops the manual keys. With AE_MODE
                    // released, auto exposure runs again and holds its current values under the
                    // lock.
                    setup.cameraControl?.let {
                        val options = CaptureRequestOptions.Builder()
                        options.setCaptureRequestOption(CaptureRequest.CONTROL_AE_LOCK, true)
                        it.addCaptureRequestOptions(options.build())
                    }
                    setup.cameraControl?.let {
                        setup.releaseParamKeys(
                            it,
                            CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.SENSOR_EXPOSURE_TIME,
                            CaptureRequest.SENSOR_SENSITIVITY
                        )
                    }
                } else {
                    // Any exposure that is neither auto, locked nor manual throws.
                    if (exposure !is ManualExposureSetting) throw NoWhenBranchMatchedException()
                    // Manual exposure turns AE off, so Camera2 uses SENSOR_EXPOSURE_TIME (in
                    // nanoseconds) and SENSOR_SENSITIVITY (ISO) exactly as given.
                    setup.cameraControl?.let {
                        val options = CaptureRequestOptions.Builder()
                        options.setCaptureRequestOption(
                            CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_OFF
                        )
                        options.setCaptureRequestOption(CaptureRequest.SENSOR_EXPOSURE_TIME, exposure.time)
                        options.setCaptureRequestOption(CaptureRequest.SENSOR_SENSITIVITY, exposure.sensitivity)
                        it.addCaptureRequestOptions(options.build())
                    }
                    // A leftover AE lock from the locked mode is released once manual values
                    // take over.
                    setup.cameraControl?.let {
                        setup.releaseParamKeys(it, CaptureRequest.CONTROL_AE_LOCK)
                    }
                }
                Unit
            }
            2 -> {
                val setup = controller
                val cameraSettings = setup.cameraSettings
                // Only the AWB lock key is set or removed; no other white balance option is
                // touched.
                if (cameraSettings.whiteBalanceLock) {
                    setup.cameraControl?.let {
                        val options = CaptureRequestOptions.Builder()
                        options.setCaptureRequestOption(CaptureRequest.CONTROL_AWB_LOCK, true)
                        it.addCaptureRequestOptions(options.build())
                    }
                } else {
                    setup.cameraControl?.let {
                        setup.releaseParamKeys(it, CaptureRequest.CONTROL_AWB_LOCK)
                    }
                }
                Unit
            }
            3 -> {
                val setup = controller
                val imageCapture = setup.imageCapture
                // Flash mode is applied only when an ImageCapture exists. Without one, this call
                // has no effect and the setting reaches the camera only through a later invoke.
                if (imageCapture != null) {
                    imageCapture.flashMode = if (setup.cameraSettings.imageCaptureFlashModeOn) {
                        ImageCapture.FLASH_MODE_ON
                    } else {
                        ImageCapture.FLASH_MODE_OFF
                    }
                }
                Unit
            }
            else -> {
                val setup = controller
                val handle = setup.camera
                val cameraSettings = setup.cameraSettings
                if (handle == null) return Unit
                // Torch state values: 1 = on, 0 = off.
                val targetTorchState = if (cameraSettings.torchActuallyActive) 1 else 0
                val currentTorchState = handle.cameraInfo.torchState.value
                // enableTorch is called only when the reported torch state is unknown or differs
                // from the target. For example, a target of on (1) with state 0 enables the torch,
                // while state 1 leaves it alone.
                if (currentTorchState == null || currentTorchState != targetTorchState) {
                    val torchFuture: Future<*> = handle.cameraControl.enableTorch(cameraSettings.torchActuallyActive)
                    // Only turning the torch off blocks the calling thread until the future
                    // completes; turning it on returns at once. A failure while waiting is logged
                    // and not rethrown.
                    if (!cameraSettings.torchActuallyActive) {
                        try {
                            torchFuture.get()
                        } catch (e: Exception) {
                            Log.e("ProCameraSetup", "Failed to turn off torch", e)
                        }
                    }
                }
                Unit
            }
        }
    }
}
