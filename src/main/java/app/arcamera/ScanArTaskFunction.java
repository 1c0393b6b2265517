package app.arcamera;

import androidx.lifecycle.LifecycleOwnerKt;

import app.scan.ScanRenderer;
import app.scene.ToggleAnimator;
import app.ui.DeferredAction;

import com.evrivel.realityscan.scan.RenderMode;
import com.evrivel.realityscan.scan.ar.ScanArActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One Function0 serves several activity callbacks, and $tag picks the branch. Each tag value must
 * keep the same meaning for every place that creates one.
 */
public final class ScanArTaskFunction implements Function0 {

    public final int $tag;
    public final ScanArActivity activity;

    public ScanArTaskFunction(ScanArActivity scanaractivity, int i) {
        this.$tag = i;
        this.activity = scanaractivity;
    }

    @Override
    public final Object invoke() {
        int i = 0;
        switch (this.$tag) {
            case 0:
                ArCameraSetup arcamerasetup = this.activity.arSessionHolder;
                // The AR session is returned only when the holder exists and its stopped flag is
                // set. Otherwise the result is null.
                if (arcamerasetup != null && arcamerasetup.stopped) {
                    return arcamerasetup.arSession;
                }
                return null;

            case 1:
                // The view mode maps to an index: Capture is 0, Review is 1 and BoundingBox is 2.
                // Any other mode throws.
                switch (this.activity.viewState.getMode()) {
                    case Capture:
                        break;
                    case Review:
                        i = 1;
                        break;
                    case BoundingBox:
                        i = 2;
                        break;
                    default:
                        throw new ud.i(0);
                }
                se.c0_2.u(
                    LifecycleOwnerKt.getLifecycleScope(this.activity),
                    xe.n_2.a.w,
                    new DeferredAction(this.activity, i, null, 19),
                    2
                );
                return Unit.INSTANCE;

            default:
                int defaultIndex = ScanArActivity.DEFAULT_INDEX;
                ScanRenderer scanrenderer = this.activity.getRendering();
                ArCaptureState arcapturestate = this.activity.viewState;
                // The point cloud is shown outside Capture mode. Inside Capture mode it is shown
                // only while showCapturePointCloud is on.
                if (arcapturestate.getMode() != RenderMode.Capture ||
                    (boolean)arcapturestate.showCapturePointCloud.getValue(arcapturestate, ArCaptureState.propertyRefs[0])) {
                    i = 1;
                }
                ToggleAnimator gate = scanrenderer.frameGateB;
                boolean isShown = gate.targetShown;
                boolean showCloud = i != 0;
                // The gate is marked pending only when its target actually changes. Repeated calls
                // with the same value leave it alone.
                if (isShown != showCloud) {
                    gate.targetShown = showCloud;
                    gate.pending = true;
                }
                return Unit.INSTANCE;
        }
    }
}
