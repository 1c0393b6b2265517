/*
 * Holds the state of ScanArActivity.awaitArFrame across suspensions: three long values, the
 * resumed result and the flag word. Each resume calls awaitArFrame with two zero times and this
 * object.
 */
package app.arcamera;

import com.evrivel.realityscan.scan.ar.ScanArActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScanTimingContinuation extends ContinuationImpl {

    public long duration;
    public long startTime;
    public long endTime;
    public Object result;
    public int resumeFlags;
    public final ScanArActivity activity;

    public ScanTimingContinuation(
        ScanArActivity scanaractivity, ContinuationImpl continuation
    ) {
        super(continuation);
        this.activity = scanaractivity;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // For example, a value of 0 becomes Integer.MIN_VALUE, -2147483648.
        this.resumeFlags |= Integer.MIN_VALUE;
        return ScanArActivity.awaitArFrame(this.activity, 0L, 0L, this);
    }
}
