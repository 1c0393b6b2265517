/*
 * Resume frame for ScanBaseActivity.checkPolicy that carries a BoundingBox, a LocalProject and a
 * flag across a suspension. proceed stores the incoming result and re-enters checkPolicy with
 * false and this frame.
 */
package app.scan;

import com.evrivel.realityscan.model.BoundingBox;
import com.evrivel.realityscan.project.data.LocalProject;

import continuation.SuspendFrame;

public final class PolicyContinuation extends SuspendFrame {
    public BoundingBox L$0;
    public Object result;
    public int label;
    public boolean Z$0;
    public LocalProject L$1;
    public final ScanBaseActivity this$0;

    public PolicyContinuation(ScanBaseActivity owner, SuspendFrame completion) {
        super(completion);
        this.this$0 = owner;
    }

    @Override
    public final Object proceed(Object result) {
        this.result = result;
        // Flag the frame as resumed before re-entering the suspended call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.checkPolicy(false, this);
    }
}
