/*
 * Resume frame for ScanBaseActivity.updateBoundingBox that keeps the label and a saved BoundingBox
 * across a suspension. proceed stores the incoming result and re-enters that method with a null
 * box and this frame.
 */
package app.scan;

import com.evrivel.realityscan.model.BoundingBox;

import continuation.SuspendFrame;

public final class BoxContinuation extends SuspendFrame {
    public int label;
    public BoundingBox L$0;
    public Object result;
    public final ScanBaseActivity this$0;

    public BoxContinuation(ScanBaseActivity owner, SuspendFrame completion) {
        super(completion);
        this.this$0 = owner;
    }

    @Override
    public final Object proceed(Object result) {
        this.result = result;
        // Flag the frame as resumed before re-entering the suspended call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.updateBoundingBox(null, this);
    }
}
