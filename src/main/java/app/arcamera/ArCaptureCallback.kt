/*
 * Camera2 capture callback whose behaviour is picked by kind. With kind 0, a completed request has
 * some of its keys copied once into the controller's request builder. With any other kind, each
 * completed capture becomes an ImageMeta stored in controller.pendingSurfaces under its sensor
 * timestamp. Failures are passed to the controller's listener only for kind 1; otherwise failure
 * and start events go to the base class.
 */
package app.arcamera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.Build
import android.util.Log
import kotlin.math.max

class ArCaptureCallback(private val controller: ArCameraSetup, private val kind: Int) : CameraCaptureSession.CaptureCallback() {
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult,
    ) {
        if (kind == 0) {
            with(controller) {
                // Nothing is copied while paused, and after the first copy stopped stays true, so
                // later completions return here.
                if (paused) return
                if (stopped) return
                stopped = true
                val builder = requestBuilder ?: return
                // Only the AE target FPS range and the sensor binning key are kept. Any other key
                // outside the "android." namespace is logged as a warning and dropped.
                request.keys.filter { key ->
                    val isAllowedForArFramework =
                        key.name == CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE.name ||
                                key.name == "com.google.internal.SensorBinningMode"
                    if (!isAllowedForArFramework && !key.name.startsWith("android.")) {
                        val msg = "AR capture request contains custom key ${key.name}"
                        com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2.a().a(msg)
                        Log.w("ArCameraSetup", msg)
                    }

                    isAllowedForArFramework
                }.forEach { key ->
                    @Suppress("UNCHECKED_CAST")
                    val anyKey = key as CaptureRequest.Key<Any>
                    val value = request[anyKey]
                    Log.i("ArCameraSetup", "Setting capture request ${key.name} = $value")
                    // Writing the value onto the shared builder makes requests built from it later
                    // carry the same setting.
                    builder[anyKey] = value
                }
            }

            return
        }

        // The request's tag must be a RequestTag, or this cast throws.
        val tag = request.tag as RequestTag

        // A missing sensor timestamp makes the !! throw.
        val timestamp = result[CaptureResult.SENSOR_TIMESTAMP]!!
        val requestId = tag.id
        requestId.toString()

        val faces = result[CaptureResult.STATISTICS_FACES]
        // Despite the name, this is the highest face score scaled to 0..1. For example, scores 80
        // and 95 give 0.95, and no faces gives null.
        val averageFaceScore = if (faces.isNullOrEmpty()) {
            null
        } else {
            var sum = faces[0].score / 100f
            for (x in 1 until faces.size) sum = max(sum, faces[x].score / 100f)
            sum
        }

        // Dropped when any of the first four intrinsic values is zero
        val captureIntrinsicCalibration = result[CaptureResult.LENS_INTRINSIC_CALIBRATION]?.takeUnless { calibration ->
            (0 until 4).any { calibration[it] == 0f }
        }

        // LENS_DISTORTION exists only from API 28 (P). An all-zero array is treated as absent.
        val captureLensDistortion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            result[CaptureResult.LENS_DISTORTION]?.takeIf { distortion ->
                distortion.any { v -> v != 0f }
            }
        } else {
            null
        }

        captureIntrinsicCalibration?.joinToString()
        captureLensDistortion?.joinToString()
        requestId.toString()
        // Per-frame intrinsics and distortion fall back to the controller's stored values when
        // dropped above.
        controller.pendingSurfaces[timestamp] =
            ImageMeta(requestId, tag.pose, tag.autoCapture, averageFaceScore, captureIntrinsicCalibration ?: controller.intrinsicCalibration, captureLensDistortion ?: controller.lensDistortion)
    }

    override fun onCaptureFailed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        failure: CaptureFailure
    ) {
        // Only kind 1 handles failures; other kinds keep the base behaviour.
        if (kind != 1) return super.onCaptureFailed(session, request, failure)

        val tag = request.tag as RequestTag
        val requestId = tag.id
        Log.e("ArCameraSetup", "onCaptureFailed: $requestId, ${failure.reason}")
        // The flag tells the listener whether the capture was discarded by a flush
        // (REASON_FLUSHED) rather than by an error.
        controller.listener.onCaptureFailed(requestId, failure.reason == CaptureFailure.REASON_FLUSHED)
    }

    override fun onCaptureStarted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        timestamp: Long,
        frameNumber: Long
    ) {
        if (kind != 1) return super.onCaptureStarted(session, request, timestamp, frameNumber)

        val tag = request.tag as RequestTag
        val requestId = tag.id
        requestId.toString()
    }
}
