/*
 * Resume frame for ScanBaseActivity.awaitHost that keeps only a label and the last result. proceed
 * stores the incoming value and calls the static awaitHost again with the owner and this frame.
 */
package app.scan;

import continuation.SuspendFrame;

public final class HostContinuation extends SuspendFrame {
    public int label;
    public Object result;
    public final ScanBaseActivity this$0;

    public HostContinuation(ScanBaseActivity owner, SuspendFrame completion) {
        super(completion);
        this.this$0 = owner;
    }

    @Override
    public final Object proceed(Object result) {
        this.result = result;
        // Flag the frame as resumed before re-entering the suspended call.
        this.label |= Integer.MIN_VALUE;
        return ScanBaseActivity.awaitHost(this.this$0, this);
    }
}
