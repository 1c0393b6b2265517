/*
 * Keeps the suspended state of ScanArActivity.captureArImage. Each resume stores the value and
 * calls captureArImage again with the activity and this object.
 */
package app.arcamera;

import com.evrivel.realityscan.scan.ar.ScanArActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScanArActivityContinuation extends ContinuationImpl {

    public Object result;
    public int resumeFlags;
    public final ScanArActivity activity;

    public ScanArActivityContinuation(
        ScanArActivity scanaractivity, ContinuationImpl continuation
    ) {
        super(continuation);
        this.activity = scanaractivity;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Setting bit 31 makes resumeFlags negative, and the other bits stay as they were.
        this.resumeFlags |= Integer.MIN_VALUE;
        return ScanArActivity.captureArImage(this.activity, this);
    }
}
