/*
 * Drives the AR camera controller from an Android lifecycle. Create starts a dedicated camera
 * handler thread, and resume opens the AR session and camera on the activity's scope. Stop pauses
 * and releases the camera on an IO coroutine. Destroy waits for that release before closing the AR
 * session and stopping the thread.
 */
package app.arcamera

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.camera2.CameraThread
import app.onboarding.appScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CameraLifecycleObserver(private val controller: ArCameraSetup) : DefaultLifecycleObserver {
    /**
     * Holds the release launched at stop so onDestroy can join it; it is still null if stop never
     * ran.
     */
    var job: Job? = null

    override fun onCreate(owner: LifecycleOwner) {
        with(controller) {
            handlerHolder = CameraThread("CameraThread").also {
                it.startHandlerThread()
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        with(controller) {
            activity.lifecycleScope.launch {
                CameraSetupCoroutine(controller, 0)
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        job = appScope.launch(Dispatchers.IO) { CameraSetupCoroutine(controller, 1) }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Once the release started at stop is done, the AR session is closed and the camera thread stops.
        appScope.launch(Dispatchers.IO) {
            job?.join()
            CameraSetupCoroutine(controller, 5)
            controller.handlerHolder?.stop()
        }
    }
}
