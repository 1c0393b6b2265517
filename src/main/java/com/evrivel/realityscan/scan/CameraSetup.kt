/*
 * Connects the camera setup object to a lifecycle owner. onCreate starts two named worker threads
 * and stores them on the setup object. onStart starts the session, marks it active and starts the
 * preview, and onStop stops the preview and then the session. onDestroy quits both threads, clears
 * their references and closes the session.
 */
package com.evrivel.realityscan.scan

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.l0_2
import kotlinx.coroutines.launch
import threads.VirtualSceneHolder

internal class CameraSetup {

    internal class CameraActivityLifecycleObserver(val cameraSetup: CameraSetup) : DefaultLifecycleObserver {

        override fun onCreate(owner: LifecycleOwner) {
            val setupThread = VirtualSceneHolder("CameraSetupThread")
            setupThread.start()
            cameraSetup.setupThread = setupThread
            val captureThread = VirtualSceneHolder("CameraCaptureThread")
            captureThread.start()
            cameraSetup.captureThread = captureThread
        }

        override fun onDestroy(owner: LifecycleOwner) {
            cameraSetup.captureThread?.quit()
            cameraSetup.setupThread?.quit()

            // The references are cleared after quit so later readers find null rather than a
            // stopped thread.
            cameraSetup.captureThread = null
            cameraSetup.setupThread = null

            // Destroy ARCore session
            cameraSetup.session?.also { session ->
                cameraSetup.session = null
                // The field is nulled before the close is launched, so code reaching the session
                // through cameraSetup cannot pick up one that is closing.
                GlobalScope.launch(l0_2.b) {
                    session.close()
                }
            }
        }

        override fun onStart(owner: LifecycleOwner) {
            cameraSetup.startSession()
            cameraSetup.setActive(true)
            cameraSetup.startPreview()
        }

        override fun onStop(owner: LifecycleOwner) {
            // Preview stops before the session, the reverse of the order used in onStart.
            cameraSetup.stopPreview()
            cameraSetup.stopSession()
        }
    }
}
