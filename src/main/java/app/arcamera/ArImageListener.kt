/*
 * Receives frames from the CPU ImageReader and passes each one, with its timestamp, to the scan
 * activity in a coroutine on the activity's lifecycle scope. The image is closed once that
 * coroutine ends, whether it finished, failed or was cancelled.
 */
package app.arcamera

import android.media.ImageReader
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.scan.ar.ScanArActivity
import kotlinx.coroutines.launch

/**
 * Image available listener.
 *
 * Acquires each new image, hands it to the activity and closes it once that job completes.
 */
class ArImageListener(private val setup: ArCameraSetup) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        val image = try {
            reader.acquireNextImage()
        } catch (ex1: IllegalStateException) {
            Log.e(TAG, "Acquire image failed", ex1)
            // Reports a failed acquire to the setup's listener with no image. A null result,
            // meaning no image was queued, just returns.
            setup.listener.onCapture(null, false)
            return
        } ?: return
        val activity = setup.listener.activity as ScanArActivity

        image.width
        image.height
        var date = image.timestamp

        activity.lifecycleScope.launch {
            processFrameAfterDelay(activity, date, image)
        }.invokeOnCompletion {
            image.close()
        }
    }

    companion object {
        private const val TAG = "ArCameraSetup"
    }
}
