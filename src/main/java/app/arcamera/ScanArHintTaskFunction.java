package app.arcamera;

import androidx.lifecycle.LifecycleOwnerKt;

import app.ui.DeferredAction;

import com.evrivel.realityscan.scan.RenderMode;
import com.evrivel.realityscan.scan.ar.ScanArActivity;
import com.evrivel.realityscan.util.AutoResetFlag;
import com.evrivel.realityscan.util.DebouncedSetter;
import com.google.ar.core.TrackingFailureReason;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

import app.async.k1_2;
import app.async.q1_2;

/**
 * One Function0 serves several guidance callbacks, and $tag picks the branch. GuidanceOverlay
 * field names don't match their contents here: cornerMatrices is cast to ArCaptureState, and
 * innerPath, tmpPoint and outerPath to AutoResetFlag.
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
        TrackingFailureReason reason;
        switch (this.$tag) {
            case 0:
                GuidanceOverlay guidanceoverlay = this.state;
                ArCaptureState arcapturestate = (ArCaptureState)
                    guidanceoverlay.cornerMatrices;
                AutoResetFlag autoresetflag = (AutoResetFlag)
                    guidanceoverlay.innerPath;
                AutoResetFlag autoresetflag2 = (AutoResetFlag)
                    guidanceoverlay.tmpPoint;
                KProperty<?>[] arr = ArCaptureState.propertyRefs;
                // Index 3 of propertyRefs is the tracking failure reason. It is read again for
                // each comparison below.
                reason = (TrackingFailureReason)
                    arcapturestate.arTrackingFailure.getValue(arcapturestate, arr[3]);
                // Insufficient light and insufficient features share the tmpPoint flag. Any other
                // reason lets that flag reset once its time has elapsed.
                if (reason == TrackingFailureReason.INSUFFICIENT_LIGHT ||
                    (TrackingFailureReason)
                        arcapturestate.arTrackingFailure.getValue(
                            arcapturestate, arr[3]
                        ) == TrackingFailureReason.INSUFFICIENT_FEATURES) {
                    autoresetflag2.show();
                } else {
                    autoresetflag2.resetIfElapsed();
                }
                // Excessive motion drives the separate innerPath flag independently of the check
                // above.
                if ((TrackingFailureReason)
                        arcapturestate.arTrackingFailure.getValue(arcapturestate, arr[3]
                ) == TrackingFailureReason.EXCESSIVE_MOTION) {
                    autoresetflag.show();
                } else {
                    autoresetflag.resetIfElapsed();
                }
                return Unit.INSTANCE;

            case 1:
                GuidanceOverlay guidanceoverlay2 = this.state;
                ((DebouncedSetter)guidanceoverlay2.tmpPoints).setValue(
                    Boolean.FALSE
                );
                if (((ArCaptureState) guidanceoverlay2.cornerMatrices).getFrameCount(
                    ) >= 5) {
                    TrackingHintState trackinghintstate = (TrackingHintState)
                        guidanceoverlay2.rotationMatrices;
                    trackinghintstate.initialCaptureHint.setValue(trackinghintstate,
                        TrackingHintState.HINT_PROPERTIES[3], Boolean.FALSE
                    );
                }
                return Unit.INSTANCE;

            case 2:
                GuidanceOverlay guidanceoverlay3 = this.state;
                // isEnabled makes this one-shot. The initial capture hint turns on at the first
                // call made in Capture mode and never again from here.
                if (!guidanceoverlay3.isEnabled &&
                        (
                            (ArCaptureState) guidanceoverlay3.cornerMatrices
                        ).getMode() == RenderMode.Capture) {
                    guidanceoverlay3.isEnabled = true;
                    TrackingHintState trackinghintstate2 = (TrackingHintState)
                        guidanceoverlay3.rotationMatrices;
                    trackinghintstate2.initialCaptureHint.setValue(
                        trackinghintstate2, TrackingHintState.HINT_PROPERTIES[3],
                        Boolean.TRUE
                    );
                }
                return Unit.INSTANCE;

            case 3:
                GuidanceOverlay guidanceoverlay4 = this.state;
                ArCaptureState arcapturestate2 = (ArCaptureState)
                    guidanceoverlay4.cornerMatrices;
                AutoResetFlag autoresetflag3 = (AutoResetFlag)
                    guidanceoverlay4.outerPath;
                String venuecaptureid = (String)
                    arcapturestate2.lookingAtCaptureId.getValue(
                        arcapturestate2, ArCaptureState.propertyRefs[1]
                );
                // The outerPath flag shows while a capture ID is being looked at. It resets
                // otherwise.
                if (venuecaptureid != null) {
                    autoresetflag3.show();
                } else {
                    autoresetflag3.resetIfElapsed();
                }
                return Unit.INSTANCE;

            case 4:
                GuidanceOverlay guidanceoverlay5 = this.state;
                DebouncedSetter<Boolean> debounchedsetter = (DebouncedSetter<Boolean>)
                    guidanceoverlay5.captureCountHint;
                ArCaptureState arcapturestate3 = (ArCaptureState)
                    guidanceoverlay5.cornerMatrices;
                // Fires at most once: it needs Capture mode, at least 3 captures and a setter not
                // yet triggered.
                if (!debounchedsetter.triggered &&
                        arcapturestate3.getMode() == RenderMode.Capture &&
                        arcapturestate3.getCaptureCount() >= 3) {
                    debounchedsetter.setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;

            case 5:
                GuidanceOverlay guidanceoverlay6 = this.state;
                DebouncedSetter<Boolean> autoresetter = (DebouncedSetter<Boolean>)
                    guidanceoverlay6.tmpFloats;
                ArCaptureState arcapturestate4 = (ArCaptureState)
                    guidanceoverlay6.cornerMatrices;
                // Fires only in Review mode with photos present, before the setter has triggered
                // and while the review is still incomplete.
                if (!autoresetter.triggered &&
                        arcapturestate4.getMode() == RenderMode.Review &&
                        arcapturestate4.hasPhotos()) {
                    if (!arcapturestate4.isReviewComplete()) {
                        autoresetter.setValue(Boolean.TRUE);
                    }
                }
                return Unit.INSTANCE;

            case 6:
                GuidanceOverlay guidanceoverlay7 = this.state;
                k1_2 jobParent2 = (q1_2)
                    guidanceoverlay7.scratchPath;
                ArCaptureState arcapturestate5 = (ArCaptureState)
                    guidanceoverlay7.cornerMatrices;
                // Any job stored earlier gets g(null) before scratchPath can be replaced, so the
                // old reference is not simply dropped.
                if (jobParent2 != null) {
                    jobParent2.g(null);
                }
                // A new job launches only in Review mode once the review is complete and the
                // clipPath setter has not triggered. Otherwise scratchPath keeps the old job.
                if (!((DebouncedSetter)guidanceoverlay7.clipPath).triggered &&
                        arcapturestate5.getMode() == RenderMode.Review &&
                        arcapturestate5.isReviewComplete()) {
                    guidanceoverlay7.scratchPath = se.c0_2.u(
                        LifecycleOwnerKt.getLifecycleScope(
                            ((ScanArActivity)guidanceoverlay7.corners)
                        ),
                        null, new DeferredAction(
                            guidanceoverlay7, null, 18
                        ), 3
                    );
                }
                return Unit.INSTANCE;

            default:
                // Every other tag recomputes the whole guidance state.
                this.state.updateGuidance();
                return Unit.INSTANCE;
        }
    }
}
