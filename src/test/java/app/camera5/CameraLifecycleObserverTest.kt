/*
 * Drives a bare ComponentActivity through its lifecycle under Robolectric, with a
 * CameraLifecycleObserver around a ProCameraSetup. It checks that resuming asks for the camera
 * permission. After a denial, the next resume shows the explanation dialog instead and the camera
 * stays not ready.
 */
package app.camera5

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.evrivel.realityscan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The pro screen's camera permission: asked on resume; once denied for good, explained with a way to settings. */
@RunWith(RobolectricTestRunner::class)
class CameraLifecycleObserverTest {
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
    private val activity = controller.get()
    /**
     * The observer is added before the activity starts, so the first resume below already reaches
     * it.
     */
    private val setup = ProCameraSetup(activity).also { activity.lifecycle.addObserver(CameraLifecycleObserver(it)) }

    @Test
    fun deniedPermissionIsExplainedOnTheNextResume() {
        controller.start().resume()
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertNull(ShadowDialog.getLatestDialog())

        // Denied without a rationale to show: the next resume opens the dialog instead of asking again.
        val request = shadowOf(activity).lastRequestedPermission
        // Robolectric only records the permission request, so the denial is handed to the activity
        // by hand, as the system would deliver it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        controller.pause().resume()
        // Runs the work queued on the main thread by the resume, so the dialog exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.scan_cameraPermission_denied), dialog.findViewById<TextView>(android.R.id.message).text)
        // While the permission is missing, the setup keeps the camera marked not ready.
        assertEquals(false, setup.cameraSettings.cameraReady)
    }
}
