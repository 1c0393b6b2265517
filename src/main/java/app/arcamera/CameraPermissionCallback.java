package app.arcamera;

import androidx.lifecycle.LifecycleOwnerKt;

import com.evrivel.realityscan.scan.ar.ScanArActivity;

/**
 * Handles the result of the camera permission request, where obj is the granted flag.
 */
public final class CameraPermissionCallback implements e.b_2 {

    public final ArCameraSetup owner;

    public CameraPermissionCallback(ArCameraSetup arcamerasetup) {
        this.owner = arcamerasetup;
    }

    @Override
    public final void b(Object obj) {
        boolean granted = (boolean)obj;
        ArCameraSetup arcamerasetup = this.owner;
        ScanArActivity scanactivity = arcamerasetup.activity;
        // Both the reported grant and a fresh check must pass. Setup starts only while the owner
        // is resumed.
        if (granted && m1.f.a(scanactivity, "android.permission.CAMERA") == 0) {
            if (arcamerasetup.isResumed()) {
                se.c0_2.u(
                    LifecycleOwnerKt.getLifecycleScope(scanactivity),
                    null,
                    new CameraSetupCoroutine(arcamerasetup, null, 3),
                    3
                );
            }
        } else if (!m1.f.k(scanactivity)) {
            // Reached on a denial when m1.f.k returns false for the activity.
            arcamerasetup.firstPermissionRequest = true;
        }
    }
}
