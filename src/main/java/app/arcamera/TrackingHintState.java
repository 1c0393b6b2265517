/*
 * Each setter compares before writing and notifies only on a real change, so setting the same
 * value twice fires one notification. The notification comes after the write, so a listener that
 * reads the getter sees the new value. Getters have no side effects.
 */
package app.arcamera;

import androidx.databinding.BaseObservable;

import com.evrivel.realityscan.BR;

/**
 * Holds eight boolean hints of the AR guidance, each notifying its change under its BR id.
 */
public final class TrackingHintState extends BaseObservable {

    /**
     * All eight fields start false, Java's default, until a setter changes them.
     */
    private boolean insufficientLight;
    private boolean noImageCapturedFor1Minute;
    private boolean excessiveMotion;
    private boolean initialCaptureHint;
    private boolean nearbyCaptureHint;
    private boolean unalignedHint;
    private boolean notReadyHint;
    private boolean touchHint;

    public boolean getInsufficientLight() { return insufficientLight; }
    /**
     * For example, with the field false, setInsufficientLight(true) stores true and notifies
     * BR.insufficientLight once; a second call with true returns without notifying.
     */
    public void setInsufficientLight(boolean value) { if (insufficientLight != value) { insufficientLight = value; notifyPropertyChanged(BR.insufficientLight); } }

    public boolean getNoImageCapturedFor1Minute() { return noImageCapturedFor1Minute; }
    public void setNoImageCapturedFor1Minute(boolean value) { if (noImageCapturedFor1Minute != value) { noImageCapturedFor1Minute = value; notifyPropertyChanged(BR.noImageCapturedFor1Minute); } }

    public boolean getExcessiveMotion() { return excessiveMotion; }
    public void setExcessiveMotion(boolean value) { if (excessiveMotion != value) { excessiveMotion = value; notifyPropertyChanged(BR.excessiveMotion); } }

    public boolean getInitialCaptureHint() { return initialCaptureHint; }
    /**
     * The guidance callbacks set this to true when the overlay is first enabled in Capture mode
     * and clear it once the photo count reaches 5.
     */
    public void setInitialCaptureHint(boolean value) { if (initialCaptureHint != value) { initialCaptureHint = value; notifyPropertyChanged(BR.initialCaptureHint); } }

    public boolean getNearbyCaptureHint() { return nearbyCaptureHint; }
    public void setNearbyCaptureHint(boolean value) { if (nearbyCaptureHint != value) { nearbyCaptureHint = value; notifyPropertyChanged(BR.nearbyCaptureHint); } }

    public boolean getUnalignedHint() { return unalignedHint; }
    public void setUnalignedHint(boolean value) { if (unalignedHint != value) { unalignedHint = value; notifyPropertyChanged(BR.unalignedHint); } }

    public boolean getNotReadyHint() { return notReadyHint; }
    public void setNotReadyHint(boolean value) { if (notReadyHint != value) { notReadyHint = value; notifyPropertyChanged(BR.notReadyHint); } }

    public boolean getTouchHint() { return touchHint; }
    public void setTouchHint(boolean value) { if (touchHint != value) { touchHint = value; notifyPropertyChanged(BR.touchHint); } }
}
