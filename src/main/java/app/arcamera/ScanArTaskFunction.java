/*
 * One Function0 serves three callbacks, chosen by $tag. Tag 0 returns the activity's AR session
 * only when its setup holder exists and reports stopped; otherwise it returns null. Tag 1 maps the
 * view mode to a panel index and selects that panel. Any other tag decides whether the point cloud
 * should be shown and updates the renderer's gate only when that choice differs from the gate's
 * current target.
 */
package app.arcamera;

import kotlin.NoWhenBranchMatchedException;

import app.scan.ScanRenderer;
import app.scene.ToggleAnimator;

import com.evrivel.realityscan.scan.RenderMode;
import com.evrivel.realityscan.scan.ar.ScanArActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ScanArTaskFunction implements Function0 {

    public final int $tag;
    public final ScanArActivity activity;

    public ScanArTaskFunction(ScanArActivity scanaractivity, int i) {
        this.$tag = i;
        this.activity = scanaractivity;
    }

    @Override
    public final Object invoke() {
        // Starting at 0 gives Capture panel 0, and in the default branch it leaves the cloud
        // hidden unless the mode check sets it to 1.
        int i = 0;
        switch (this.$tag) {
            case 0:
                ArCameraSetup arcamerasetup = this.activity.getArSessionHolder();
                if (arcamerasetup != null && arcamerasetup.getStopped()) {
                    return arcamerasetup.getArSession();
                }
                return null;

            case 1:
                // Capture maps to 0, Review to 1 and BoundingBox to 2; any other mode throws
                // NoWhenBranchMatchedException.
                switch (this.activity.getViewState().getMode()) {
                    case Capture:
                        break;
                    case Review:
                        i = 1;
                        break;
                    case BoundingBox:
                        i = 2;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                this.activity.selectPanel(i);
                return Unit.INSTANCE;

            default:
                ScanRenderer scanrenderer = this.activity.getRendering();
                ArCaptureState arcapturestate = this.activity.getViewState();
                // The cloud shows in every mode except Capture, and in Capture only when
                // showCapturePointCloud is true; for example, Capture with the flag false leaves i
                // at 0, so showCloud is false.
                if (arcapturestate.getMode() != RenderMode.Capture ||
                    arcapturestate.getShowCapturePointCloud()) {
                    i = 1;
                }
                ToggleAnimator gate = scanrenderer.getFrameGateB();
                boolean isShown = gate.getTargetShown();
                boolean showCloud = i != 0;
                // Writing only on a change keeps an already-matching gate from being marked
                // pending again.
                if (isShown != showCloud) {
                    gate.setTargetShown(showCloud);
                    gate.setPending(true);
                }
                return Unit.INSTANCE;
        }
    }
}
