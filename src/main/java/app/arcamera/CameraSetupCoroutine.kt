/*
 * Runs one camera setup step on the controller, chosen by kind. Kind 0 does a full start, while 3
 * and 4 split it into open and resume. Kind 1 pauses and releases the camera, and 5 also closes
 * the AR session. Kind 2 builds the image reader, and any other kind retries opening after a
 * pause.
 */
package app.arcamera

import android.util.Log
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

suspend fun CameraSetupCoroutine(controller: ArCameraSetup, kind: Int) {
    when (kind) {
        0 -> {
            // The AR session is created before the camera opens, and resumed only after the camera
            // is open.
            controller.createArSession()
            controller.openCamera(true)
            controller.resumeSession()
        }
        1 -> {
            controller.pauseSession()
            controller.closeCameraResources()
        }
        2 -> {
            try {
                controller.createImageReader()
            } catch (e: Exception) {
                Log.e("ArCameraSetup", "createCameraPreviewSession failed", e)
            }
        }
        3 -> {
            controller.createArSession()
            controller.openCamera(true)
        }
        4 -> controller.resumeSession()
        5 -> {
            controller.pauseSession()
            controller.closeCameraResources()
            controller.closeArSession()
        }
        else -> {
            delay(2.seconds)

            // After the two-second wait the retry is skipped unless the controller is still
            // resumed.
            if (controller.isResumed()) {
                Log.i("ArCameraSetup", "Retrying to open the camera after a delay")
                controller.openCamera(false)
            }
        }
    }
}
