package app.preview

import android.app.Activity
import java.util.UUID

/**
 * What a scan screen's camera setup reports to the screen: errors, failed captures and captured frames. [snackbar]
 * holds the message the setup shows, until the camera works again.
 */
abstract class CameraListener(val activity: Activity) {
    var snackbar: Any? = null

    abstract fun onError(error: Throwable)

    /** A capture failed; [flushed] when the camera dropped it while closing rather than for an error. */
    abstract fun onCaptureFailed(requestId: UUID, flushed: Boolean)

    abstract fun onCapture(frame: Any?, success: Boolean)
}
