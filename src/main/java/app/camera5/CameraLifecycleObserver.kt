package app.camera5

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.lifecycle.u_2
import com.evrivel.realityscan.R
import com.evrivel.realityscan.util.GravitySensorListener

/**
 * Lifecycle observer that manages camera resume/pause/destroy.
 * On resume: checks camera permission and starts the camera, registers gravity sensor.
 * On pause: unregisters gravity sensor, marks camera not ready.
 * On destroy: clears all CameraX references.
 */
class CameraLifecycleObserver(private val controller: ProCameraSetup) :
    androidx.lifecycle.e_2 {

    override fun onResume(owner: u_2) {
        val context = controller.activity
        // Without camera permission the camera is not started and cameraReady is left unchanged.
        if (m1.f.a(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When m1.f.k returns true, a rationale dialog with only an OK button is shown instead
            // of requesting directly.
            if (m1.f.k(context)) {
                val alertDialogBuilder = c6.a_2(context)
                alertDialogBuilder.p(
                    R.string.scan_cameraPermission_title
                )
                alertDialogBuilder.l(
                    R.string.scan_cameraPermission_rationale
                )
                alertDialogBuilder.o(
                    R.string.general_ok,
                    DialogClickListener(
                        controller,
                        0
                    )
                )
                (alertDialogBuilder.i as h.b_2).m = false
                alertDialogBuilder.r()
            } else {
                // isFocusing selects between requesting the permission and showing the denied
                // dialog; the dialog path clears the flag first.
                if (!controller.isFocusing) {
                    controller.permissionLauncher.a(Manifest.permission.CAMERA)
                } else {
                    controller.isFocusing = false
                    val alertDialogBuilder2 = c6.a_2(context)
                    alertDialogBuilder2.p(
                        R.string.scan_cameraPermission_title
                    )
                    alertDialogBuilder2.l(
                        R.string.scan_cameraPermission_denied
                    )
                    alertDialogBuilder2.o(
                        R.string.scan_cameraPermission_settings,
                        DialogClickListener(
                            controller,
                            1
                        )
                    )
                    alertDialogBuilder2.m(
                        R.string.scan_cameraPermission_quit,
                        DialogClickListener(
                            controller,
                            2
                        )
                    )
                    (alertDialogBuilder2.i as h.b_2).m = false
                    alertDialogBuilder2.r()
                }
            }
        } else {
            // cameraReady becomes true only after the camera is started with permission granted.
            ProCameraSetup.startCamera(controller)
            controller.cameraSettings.cameraReady = true
        }
        // The gravity sensor is registered on every resume, whatever the permission outcome, and
        // only if the sensor exists.
        val gravitySensor = controller.gravitySensor
        val sensor = gravitySensor.tertiary as Sensor?
        if (sensor != null) {
            (gravitySensor.primary as SensorManager).registerListener(
                gravitySensor.secondary as GravitySensorListener?,
                sensor,
                1
            )
        }
    }

    /**
     * Unregistering mirrors the registration in onResume, so the listener is held only while
     * resumed.
     */
    override fun onPause(owner: u_2) {
        val gravitySensor = controller.gravitySensor
        val sensor = gravitySensor.tertiary as Sensor?
        if (sensor != null) {
            (gravitySensor.primary as SensorManager).unregisterListener(
                gravitySensor.secondary as GravitySensorListener?
            )
        }
        // While paused the camera is reported not ready, so checks that need cameraReady fail.
        controller.cameraSettings.cameraReady = false
    }

    /**
     * Every CameraX reference is dropped so nothing outlives the destroyed owner.
     */
    override fun onDestroy(owner: u_2) {
        controller.imageCapture = null
        controller.preview = null
        controller.imageAnalysis = null
        controller.camera = null
        controller.cameraControl = null
        controller.cameraCharacteristics = null
    }
}
