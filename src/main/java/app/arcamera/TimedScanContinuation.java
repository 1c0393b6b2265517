/*
 * Holds the state of ScanArActivity.waitForCaptureAllowed across suspensions: a flag, two longs, a
 * String and the resumed result. Each resume sets bit 31 of resumeFlags and calls
 * waitForCaptureAllowed with null, 0L and this object.
 */
package app.arcamera;

import com.evrivel.realityscan.scan.ar.ScanArActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimedScanContinuation extends ContinuationImpl {

    public boolean flag;
    public long timestamp;
    public long timeout;
    public Object result;
    public String text;
    public int resumeFlags;
    public final ScanArActivity activity;

    public TimedScanContinuation(
        ScanArActivity scanaractivity, ContinuationImpl continuation
    ) {
        super(continuation);
        this.activity = scanaractivity;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.resumeFlags |= Integer.MIN_VALUE;

        ScanArActivity activity = this.activity;
        int defaultIndex = ScanArActivity.DEFAULT_INDEX;
        // The continuation is passed last, so the call resumes with the state held in this object.
        return activity.waitForCaptureAllowed(null, 0L, this);
    }
}
