package app.camera5;

import com.evrivel.realityscan.scan.pro.ScanProActivity;
import kotlin.reflect.KProperty;

/**
 * Copies the focus distance, exposure time and sensitivity the camera reports for a frame into the activity's
 * capture controls, where the sliders that follow the camera read them.
 */
public final class ScanSettingsApplier implements Runnable {
    public final ScanProActivity activity;
    public final float focus;
    public final long exposureTime;
    public final int whiteBalance;

    public ScanSettingsApplier(ScanProActivity activity,
                               float focus,
                               long exposureTime,
                               int whiteBalance) {
        this.activity = activity;
        this.focus = focus;
        this.exposureTime = exposureTime;
        this.whiteBalance = whiteBalance;
    }

    @Override
    public final void run() {
        CaptureControls state = activity.getScanState();
        KProperty<?>[] props = CaptureControls.Companion.getDelegatedProperties();
        // Indices 3, 5 and 6 pick the property for each setter; reordering
        // CaptureControls.delegatedProperties changes which reference each one gets.
        state.getFocusDistanceDelegate().setValue(state, props[3], this.focus);
        // scanState is read again here; both reads use the same field of activity.
        CaptureControls controls = activity.getScanState();
        controls.getExposureTimeDelegate().setValue(controls, props[5], this.exposureTime);
        controls.getSensitivityDelegate().setValue(controls, props[6], this.whiteBalance);
    }
}
