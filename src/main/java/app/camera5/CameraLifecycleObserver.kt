/*
 * Ties the camera of a ProCameraSetup to a lifecycle. Each resume either starts the camera or
 * takes one of three permission paths: a rationale dialog, a direct system request, or a denied
 * dialog. The gravity listener is registered on resume and removed on pause whenever the gravity
 * sensor exists. cameraSettings.cameraReady becomes true only right after startCamera on the
 * granted path, and it is cleared on every pause. When no rationale is due, the controller's
 * isFocusing flag chooses between launching the request and showing the denied dialog. That dialog
 * clears the flag, so a later resume with the flag still false launches the request.
 */
package app.camera5

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evrivel.realityscan.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Lifecycle observer that manages camera resume/pause/destroy.
 * On resume: checks camera permission and starts the camera, registers gravity sensor.
 * On pause: unregisters gravity sensor, marks camera not ready.
 * On destroy: clears all CameraX references.
 */
class CameraLifecycleObserver(private val controller: ProCameraSetup) :
    DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        val context = controller.activity
        // Without the camera permission the camera is not started and cameraReady keeps its value,
        // but the gravity listener below is still registered.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a rationale dialog with only an OK button is shown instead
            // of requesting directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                val alertDialogBuilder = MaterialAlertDialogBuilder(context)
                alertDialogBuilder.setTitle(
                    R.string.scan_cameraPermission_title
                )
                alertDialogBuilder.setMessage(
                    R.string.scan_cameraPermission_rationale
                )
                alertDialogBuilder.setPositiveButton(
                    R.string.general_ok,
                    DialogClickListener(
                        controller,
                        0
                    )
                )
                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.show()
            } else {
                // With isFocusing set, a second system request is replaced by the denied dialog.
                // The flag is cleared first, so one set flag yields one dialog.
                if (!controller.isFocusing) {
                    controller.permissionLauncher.launch(Manifest.permission.CAMERA)
                } else {
                    controller.isFocusing = false
                    val alertDialogBuilder2 = MaterialAlertDialogBuilder(context)
                    alertDialogBuilder2.setTitle(
                        R.string.scan_cameraPermission_title
                    )
                    alertDialogBuilder2.setMessage(
                        R.string.scan_cameraPermission_denied
                    )
                    alertDialogBuilder2.setPositiveButton(
                        R.string.scan_cameraPermission_settings,
                        DialogClickListener(
                            controller,
                            1
                        )
                    )
                    alertDialogBuilder2.setNegativeButton(
                        R.string.scan_cameraPermission_quit,
                        DialogClickListener(
                            controller,
                            2
                        )
                    )
                    // The dialog cannot be dismissed by back or outside touch, so it closes only
                    // through one of its two buttons, each with its own DialogClickListener kind.
                    alertDialogBuilder2.setCancelable(false)
                    alertDialogBuilder2.show()
                }
            }
        } else {
            // startCamera runs before cameraReady is set, so cameraReady only turns true after a
            // start call.
            controller.startCamera()
            controller.cameraSettings.cameraReady = true
        }
        // The listener is registered on every resume, matching the unregister in onPause. When the
        // sensor is null, both steps are skipped.
        val gravitySensor = controller.gravitySensor
        val sensor = gravitySensor.sensor
        if (sensor != null) {
            gravitySensor.sensorManager.registerListener(
                gravitySensor.listener,
                sensor,
                1
            )
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        val gravitySensor = controller.gravitySensor
        val sensor = gravitySensor.sensor
        if (sensor != null) {
            gravitySensor.sensorManager.unregisterListener(
                gravitySensor.listener
            )
        }
        // Cleared on each pause, even when the camera was never started.
        controller.cameraSettings.cameraReady = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Only the references are nulled; nothing here unbinds or stops the camera.
        // CaptureSettingsApplier null-checks these fields and skips its work once they are
        // cleared.
        controller.imageCapture = null
        controller.preview = null
        controller.imageAnalysis = null
        controller.camera = null
        controller.cameraControl = null
        controller.cameraCharacteristics = null
    }
}
