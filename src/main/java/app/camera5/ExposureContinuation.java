/*
 * Resume frame for ProCameraSetup.startFocusAndMetering. invokeSuspend stores the value, sets
 * label's top bit and calls it again with null and false placeholders, so the call continues from
 * this frame.
 */
package app.camera5;

import continuation.ContinuationImpl;

public final class ExposureContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ProCameraSetup this$0;

    public ExposureContinuation(ProCameraSetup proCameraSetup, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = proCameraSetup;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.startFocusAndMetering(null, false, false, false, this);
    }
}
