package app.camera5

import android.hardware.camera2.CaptureRequest
import android.util.Log
import g0.l1_2
import g0.q1_2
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
    /**
     * Kind 0 applies focus, 1 exposure, 2 white balance, 3 flash, and any other value the torch.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val setup = controller
                val cameraSettings = setup.cameraSettings
                val focus = cameraSettings.focus
                // Camera2 only honours LENS_FOCUS_DISTANCE with autofocus off, so both keys are
                // set in one request.
                if (focus is ManualFocusSetting) {
                    setup.cameraControl?.let {
                        val options = l1_2.n()
                        options.s(
                            s.a_2.J(CaptureRequest.CONTROL_AF_MODE),
                            CaptureRequest.CONTROL_AF_MODE_OFF
                        )
                        options.s(s.a_2.J(CaptureRequest.LENS_FOCUS_DISTANCE), focus.distance)
                        it.b(p6.y0_2(21, q1_2.m(options)))
                    }
                } else {
                    // Focus must be either a manual setting or AutoFocusState; any other value
                    // throws.
                    if (focus != AutoFocusState) throw NoWhenBranchMatchedException()
                    (setup.camera?.f() as g0.b_2?)?.c()
                    setup.cameraControl?.let {
                        ProCameraSetup.releaseParamKeys(
                            setup,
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
                val exposure = setup.cameraSettings.getExposure2()
                // Auto exposure releases the lock and all manual exposure keys so the camera
                // meters on its own.
                if (exposure == AutoExposureMode) {
                    setup.cameraControl?.let {
                        ProCameraSetup.releaseParamKeys(
                            setup,
                            it,
                            CaptureRequest.CONTROL_AE_LOCK,
                            CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.SENSOR_EXPOSURE_TIME,
                            CaptureRequest.SENSOR_SENSITIVITY
                        )
                    }
                } else if (exposure == ContinuousFocusMode) {
                    // This mode locks auto exposure at its current value while the manual keys are
                    // released.
                    setup.cameraControl?.let {
                        val options = l1_2.n()
                        options.s(s.a_2.J(CaptureRequest.CONTROL_AE_LOCK), true)
                        it.b(p6.y0_2(21, q1_2.m(options)))
                    }
                    setup.cameraControl?.let {
                        ProCameraSetup.releaseParamKeys(
                            setup,
                            it,
                            CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.SENSOR_EXPOSURE_TIME,
                            CaptureRequest.SENSOR_SENSITIVITY
                        )
                    }
                } else {
                    // Any exposure that is neither auto, continuous nor manual throws.
                    if (exposure !is ManualExposureSetting) throw NoWhenBranchMatchedException()
                    setup.cameraControl?.let {
                        val options = l1_2.n()
                        // Camera2 ignores exposure time and sensitivity unless AE mode is off, so
                        // all three go in one request.
                        options.s(
                            s.a_2.J(CaptureRequest.CONTROL_AE_MODE),
                            CaptureRequest.CONTROL_AE_MODE_OFF
                        )
                        options.s(s.a_2.J(CaptureRequest.SENSOR_EXPOSURE_TIME), exposure.time)
                        options.s(s.a_2.J(CaptureRequest.SENSOR_SENSITIVITY), exposure.sensitivity)
                        it.b(p6.y0_2(21, q1_2.m(options)))
                    }
                    // A leftover AE lock from the continuous mode is released once manual values
                    // take over.
                    setup.cameraControl?.let {
                        ProCameraSetup.releaseParamKeys(setup, it, CaptureRequest.CONTROL_AE_LOCK)
                    }
                }
                Unit
            }
            2 -> {
                val setup = controller
                val cameraSettings = setup.cameraSettings
                if (cameraSettings.whiteBalanceLock) {
                    setup.cameraControl?.let {
                        val options = l1_2.n()
                        options.s(s.a_2.J(CaptureRequest.CONTROL_AWB_LOCK), true)
                        it.b(p6.y0_2(21, q1_2.m(options)))
                    }
                } else {
                    setup.cameraControl?.let {
                        ProCameraSetup.releaseParamKeys(setup, it, CaptureRequest.CONTROL_AWB_LOCK)
                    }
                }
                Unit
            }
            3 -> {
                val setup = controller
                val imageCapture = setup.imageCapture
                if (imageCapture != null) {
                    // The value is always 1 or 2 here, so the check below never throws.
                    val flashMode = if (setup.cameraSettings.imageCaptureFlashModeOn) 1 else 2
                    com.bumptech.glide.c_2.a("ImageCapture")
                    if (flashMode != 1 && flashMode != 2) {
                        throw IllegalArgumentException("Invalid flash mode: $flashMode")
                    }
                    synchronized(imageCapture.r) {
                        imageCapture.t_3 = flashMode
                        imageCapture.K()
                    }
                }
                Unit
            }
            else -> {
                val setup = controller
                val handle = setup.camera
                val cameraSettings = setup.cameraSettings
                // Without a camera handle nothing is changed.
                if (handle == null) return Unit
                // Torch state values: 1 = on, 0 = off.
                val targetTorchState = if (cameraSettings.isTorchActuallyActive()) 1 else 0
                val currentTorchState = (handle.a() as g0.c_2).b.i().d() as Int?
                if (currentTorchState == null || currentTorchState != targetTorchState) {
                    val torchFuture: Future<*> =
                        ((handle.f() as g0.b_2).d as g0.a0_2).k(cameraSettings.isTorchActuallyActive())
                    // Only turning the torch off blocks the caller until done; a failure is logged
                    // and not rethrown.
                    if (!cameraSettings.isTorchActuallyActive()) {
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
