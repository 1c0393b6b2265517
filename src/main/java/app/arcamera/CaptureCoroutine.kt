/*
 * Takes an image and its AR pose from the activity, then sends one camera capture request tagged
 * with that pose. After that it plays shutter and haptic feedback, adds the capture to the
 * rendering and records its id. fillMaskPixels turns a depth buffer into a black-and-white mask
 * bitmap, one row at a time.
 */
package app.arcamera

import android.graphics.Bitmap
import com.evrivel.realityscan.project.data.CaptureAlign
import android.util.Log
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import java.nio.FloatBuffer
import java.util.UUID

private const val TAG = "ArCameraSetup"

internal suspend fun CaptureCoroutine(
    flags: Int,
    setup: ArCameraSetup,
    activity: ScanArActivity,
    id: UUID?,
) {
    val (pose, bitmap) = activity.captureArImage() ?: return
    val requestId = id ?: UUID.randomUUID()
    val requestIdStr = requestId.toString()
    // Bit 0 of the flags marks an automatic capture
    val autoCapture = flags and 1 != 0
    // Returns without a camera request until the setup has a handler, a request builder and a
    // session. The AR image has already been taken by this point.
    val handler = setup.handlerHolder?.handler ?: return
    val requestBuilder = setup.requestBuilder ?: return
    val cs = setup.captureSession ?: return

    // The tag is copied into the built request, and a capture callback can read it back with
    // getTag.
    requestBuilder.setTag(RequestTag(requestId, pose, autoCapture))

    var error = false
    try {
        cs.capture(
            requestBuilder.build(),
            setup.secondaryCaptureCallback,
            handler
        )
    } catch (ex: Exception) {
        Log.e(TAG, "Failed to start camera image capture", ex)
        h0_2.a().b(ex)
        error = true
    }
    if (error) return

    activity.shutterEffect.player.start()
    activity.hapticFeedback.vibrate()

    activity.renderContext.executeWithJob {
        activity.rendering.addCapture(requestIdStr, pose, pose, bitmap, CaptureAlign.NotAttempted, true)
    }

    activity.captureIdsMap[requestIdStr] = System.currentTimeMillis()
    activity.viewState.lastCapture = requestIdStr to bitmap
}

internal fun fillMaskPixels(
    depthFloatBuffer: FloatBuffer,
    bufferArray: FloatArray,
    maskedPixels: IntArray,
    width: Int,
    height: Int,
    it: Bitmap,
) {
    val mask = 0xFF000000

    for (y in 0..<height) {
        depthFloatBuffer.get(bufferArray)
        for (x in 0..<width) {
            val pixel = bufferArray[x]

            // Depth below 0.1 becomes opaque black and anything else opaque white. For example,
            // 0.05 gives 0xFF000000 and 0.5 gives 0xFFFFFFFF.
            maskedPixels[x] = (if (pixel < 0.1f)
                mask
            else
                mask or 0x00FFFFFF).toInt()
        }
        it.setPixels(maskedPixels, 0, width, 0, y, maskedPixels.size, 1)
    }
}
