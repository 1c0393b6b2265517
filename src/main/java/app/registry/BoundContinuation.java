/*
 * Suspension frame for BoundTarget.execute. It holds the target and the value a resumption
 * delivers, plus caller and flags fields that execute can use to keep state between suspensions.
 */
package app.registry;

import frames.ContinuationImpl;

public final class BoundContinuation extends ContinuationImpl {
    public final BoundTarget target;
    public Object result;
    public BoundTarget caller;
    public int flags;

    public BoundContinuation(BoundTarget target, ContinuationImpl completion) {
        super(completion);
        this.target = target;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption.
        flags = flags | Integer.MIN_VALUE;
        // Resuming re-enters execute with this frame, so execute reads what it needs from the
        // fields saved here.
        return target.execute(null, this);
    }
}
