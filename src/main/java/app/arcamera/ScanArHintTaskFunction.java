package app.arcamera;

import com.evrivel.realityscan.scan.RenderMode;
import com.evrivel.realityscan.util.DebouncedSetter;
import com.google.ar.core.TrackingFailureReason;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;


/**
 * One Function0 serves several guidance callbacks, and $tag picks the branch: each reacts to the
 * scan state properties GuidanceOverlay registered it for.
 */
public final class ScanArHintTaskFunction implements Function0 {

    public final int $tag;
    public final GuidanceOverlay state;

    public ScanArHintTaskFunction(GuidanceOverlay guidanceoverlay,
        int i) {
        this.$tag = i;
        this.state = guidanceoverlay;
    }

    @Override
    public final Object invoke() {
        GuidanceOverlay overlay = this.state;
        ArCaptureState scanState = overlay.getScanState();
        TrackingHintState flags = overlay.getFlags();
        switch (this.$tag) {
            case 0:
                TrackingFailureReason reason = scanState.getArTrackingFailure();
                // Insufficient light and insufficient features share the light hint. Any other
                // reason lets that hint reset once its time has elapsed.
                if (reason == TrackingFailureReason.INSUFFICIENT_LIGHT ||
                        reason == TrackingFailureReason.INSUFFICIENT_FEATURES) {
                    overlay.getInsufficientLight().show();
                } else {
                    overlay.getInsufficientLight().resetIfElapsed();
                }
                // Excessive motion drives its own hint independently of the check above.
                if (reason == TrackingFailureReason.EXCESSIVE_MOTION) {
                    overlay.getExcessiveMotion().show();
                } else {
                    overlay.getExcessiveMotion().resetIfElapsed();
                }
                return Unit.INSTANCE;

            case 1:
                // A capture restarts the one-minute timer; after 5 captures the initial hint goes.
                overlay.getNoImageCapturedFor1Minute().setValue(Boolean.FALSE);
                if (scanState.getPhotoCount() >= 5) {
                    flags.setInitialCaptureHint(false);
                }
                return Unit.INSTANCE;

            case 2:
                // isEnabled makes this one-shot. The initial capture hint turns on at the first
                // call made in Capture mode and never again from here.
                if (!overlay.isEnabled() && scanState.getMode() == RenderMode.Capture) {
                    overlay.setEnabled(true);
                    flags.setInitialCaptureHint(true);
                }
                return Unit.INSTANCE;

            case 3:
                // The nearby-capture hint shows while an unaligned capture is being looked at. It
                // resets otherwise.
                if (scanState.getLookingAtCaptureId() != null) {
                    overlay.getNearbyCaptureHint().show();
                } else {
                    overlay.getNearbyCaptureHint().resetIfElapsed();
                }
                return Unit.INSTANCE;

            case 4:
                DebouncedSetter<Boolean> unaligned = overlay.getUnalignedHint();
                // Fires at most once: it needs Capture mode, at least 3 unaligned captures and a
                // setter not yet triggered.
                if (!unaligned.getTriggered() &&
                        scanState.getMode() == RenderMode.Capture &&
                        scanState.getUnalignedCaptures() >= 3) {
                    unaligned.setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;

            case 5:
                DebouncedSetter<Boolean> notReady = overlay.getNotReadyHint();
                // Fires only in Review mode with photos present, before the setter has triggered
                // and while the point cloud is not there yet.
                if (!notReady.getTriggered() &&
                        scanState.getMode() == RenderMode.Review &&
                        scanState.getPhotoCount() > 0 &&
                        !scanState.getHasPointCloud()) {
                    notReady.setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;

            case 6:
                Job previous = overlay.getTouchHintJob();
                // A pending touch hint is cancelled before it can be replaced.
                if (previous != null) {
                    previous.cancel(null);
                }
                // The touch hint comes once in Review mode, when the point cloud is there.
                if (!overlay.getTouchHint().getTriggered() &&
                        scanState.getMode() == RenderMode.Review &&
                        scanState.getHasPointCloud()) {
                    overlay.getTouchHint().setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;

            default:
                // Every other tag recomputes the whole guidance state.
                overlay.updateGuidance();
                return Unit.INSTANCE;
        }
    }
}
