/*
 * Records the capture session on the shared setup as it is configured and closed, and hands the
 * next step to CameraSetupCoroutine on the activity's lifecycle scope.
 */
package camera

import android.hardware.camera2.CameraCaptureSession
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.arcamera.ArCameraSetup
import app.arcamera.CameraSetupCoroutine
import kotlinx.coroutines.launch

/**
 * The AR camera's capture session callback: once the session is configured, the AR session resumes
 * (CameraSetupCoroutine kind 4).
 */
class ArCoreCallback(private val setup: ArCameraSetup) : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
        // Stored before the launch, so the started coroutine finds this session on the setup.
        setup.captureSession = session
        setup.activity.lifecycleScope.launch { CameraSetupCoroutine(setup, 4) }
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        // Only logged: captureSession and the setup stay as they were.
        Log.e("ArCameraSetup", "Capture session configuration failed")
    }

    override fun onClosed(session: CameraCaptureSession) {
        // The identity check keeps an older session's close from clearing a newer stored one.
        if (setup.captureSession === session) setup.captureSession = null
    }
}
