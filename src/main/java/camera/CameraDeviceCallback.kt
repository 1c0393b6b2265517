package camera

import android.hardware.camera2.CameraDevice
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.arcamera.ArCameraSetup
import app.arcamera.CameraSetupCoroutine
import kotlinx.coroutines.launch

/**
 * The AR camera's device callback: once the device opens, the image reader and the capture session are made
 * (CameraSetupCoroutine kind 2); a lost device is released and opened again after a delay.
 */
class CameraDeviceCallback(private val setup: ArCameraSetup) : CameraDevice.StateCallback() {
    override fun onOpened(camera: CameraDevice) {
        setup.cameraDevice = camera
        setup.activity.lifecycleScope.launch { CameraSetupCoroutine(setup, 2) }
    }

    override fun onDisconnected(camera: CameraDevice) {
        Log.w("ArCameraSetup", "Camera ${camera.id} disconnected")
        release(camera)
    }

    override fun onError(camera: CameraDevice, error: Int) {
        Log.e("ArCameraSetup", "Camera ${camera.id} error $error")
        release(camera)
    }

    private fun release(camera: CameraDevice) {
        if (setup.cameraDevice === camera) setup.cameraDevice = null
        runCatching { camera.close() }
        setup.activity.lifecycleScope.launch { CameraSetupCoroutine(setup, 6) }
    }
}
