package app.arcamera;

import app.decode.AlertDialogBuilder;

import com.evrivel.realityscan.util.PlaneProxy;

import kotlin.reflect.KProperty;

/**
 * Holds eight boolean hints, each a delegate obtained from PlaneProxy.falseInstance.
 */
public final class TrackingHintState extends j2.a_2 {

    public static final KProperty<?>[] HINT_PROPERTIES;

    static {
        ie.s_2 preference1impl = new ie.s_2(TrackingHintState
            .class, "insufficientLight", "getInsufficientLight()Z");
        ie.h0_2.a.getClass();
        // Callers reach hints by index, for example 3 for initialCaptureHint in
        // ScanArHintTaskFunction. Reordering this array changes which hint each index reaches.
        HINT_PROPERTIES = new KProperty[]{
            preference1impl,
            new ie.s_2(TrackingHintState.class,
                "noImageCapturedFor1Minute", "getNoImageCapturedFor1Minute()Z"
            ),
            new ie.s_2(TrackingHintState.class,
                "excessiveMotion", "getExcessiveMotion()Z"
            ),
            new ie.s_2(TrackingHintState.class,
                "initialCaptureHint", "getInitialCaptureHint()Z"
            ),
            new ie.s_2(TrackingHintState.class,
                "nearbyCaptureHint", "getNearbyCaptureHint()Z"
            ),
            new ie.s_2(TrackingHintState.class,
                "unalignedHint", "getUnalignedHint()Z"
            ),
            new ie.s_2(TrackingHintState.class,
                "notReadyHint", "getNotReadyHint()Z"
            ),
            new ie.s_2(TrackingHintState.class,
                "touchHint", "getTouchHint()Z"
            )
        };
    }

    public TrackingHintState() {
        // Each field takes its property reference by position, so these assignments must stay
        // aligned with HINT_PROPERTIES.
        KProperty<?>[] arrproperty = TrackingHintState.HINT_PROPERTIES;
        PlaneProxy planeproxy = PlaneProxy.falseInstance;
        this.insufficientLight = planeproxy.getValue(this, arrproperty[0]);
        this.noImageCapturedFor1Minute = planeproxy.getValue(this, arrproperty[1]);
        this.excessiveMotion = planeproxy.getValue(this, arrproperty[2]);
        this.initialCaptureHint = planeproxy.getValue(this, arrproperty[3]);
        this.nearbyCaptureHint = planeproxy.getValue(this, arrproperty[4]);
        this.unalignedHint = planeproxy.getValue(this, arrproperty[5]);
        this.notReadyHint = planeproxy.getValue(this, arrproperty[6]);
        this.touchHint = planeproxy.getValue(this, arrproperty[7]);
    }

    public final AlertDialogBuilder excessiveMotion;
    public final AlertDialogBuilder initialCaptureHint;
    public final AlertDialogBuilder insufficientLight;
    public final AlertDialogBuilder nearbyCaptureHint;
    public final AlertDialogBuilder noImageCapturedFor1Minute;
    public final AlertDialogBuilder notReadyHint;
    public final AlertDialogBuilder touchHint;
    public final AlertDialogBuilder unalignedHint;
}
