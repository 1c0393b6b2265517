/*
 * Handles the result of the camera permission request for an ArCameraSetup. A granted result is
 * checked again against the activity; if that holds and the setup is resumed, camera setup runs as
 * a coroutine. Other outcomes can only set the setup's first-permission-request flag.
 */
package app.arcamera;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.evrivel.realityscan.scan.ar.ScanArActivity;

public final class CameraPermissionCallback implements ActivityResultCallback<Boolean> {

    public final ArCameraSetup owner;

    public CameraPermissionCallback(ArCameraSetup arcamerasetup) {
        this.owner = arcamerasetup;
    }

    @Override
    public final void onActivityResult(Boolean obj) {
        // Unboxing here means a null result would throw NullPointerException before any check
        // runs.
        boolean granted = obj;
        ArCameraSetup arcamerasetup = this.owner;
        ScanArActivity scanactivity = arcamerasetup.getActivity();
        // A value of 0 is PackageManager.PERMISSION_GRANTED, so a true callback result alone does
        // not start the camera.
        if (granted && ContextCompat.checkSelfPermission(scanactivity, "android.permission.CAMERA") == 0) {
            if (arcamerasetup.isResumed()) {
                // The job runs in the activity's lifecycleScope, which cancels it when the
                // activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(scanactivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> CameraSetupCoroutineKt.CameraSetupCoroutine(arcamerasetup, 3, continuation));
            }
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(scanactivity, "android.permission.CAMERA")) {
            // Reached on a denial when no rationale is due (the user chose not to be asked again).
            arcamerasetup.setFirstPermissionRequest(true);
        }
    }
}
