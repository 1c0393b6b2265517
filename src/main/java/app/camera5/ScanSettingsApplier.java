package app.camera5;

import com.evrivel.realityscan.scan.pro.ScanProActivity;
import reflect.PropertyRef;

/**
 * Applies manual focus and exposure values to the activity's capture controls.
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
        CaptureControls state = activity.scanState;
        PropertyRef[] props = CaptureControls.PROPERTIES;
        // Indices 3, 5 and 6 pick the PropertyRef for each setter; reordering
        // CaptureControls.PROPERTIES changes which reference each one gets.
        state.focusDistance.setValue(state, props[3], this.focus);
        // scanState is read again here; both reads use the same field of activity.
        CaptureControls controls = activity.scanState;
        controls.exposureTime.setValue(controls, props[5], this.exposureTime);
        controls.sensitivity.setValue(controls, props[6], this.whiteBalance);
    }
}
