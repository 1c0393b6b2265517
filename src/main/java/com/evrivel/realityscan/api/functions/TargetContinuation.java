/*
 * Holds the suspended state of ApiSessionState.runForTarget, keeping a timestamp, count, index,
 * target, dispatching function and lock handle across suspensions. invokeSuspend saves the resumed
 * value, flags label and re-enters runForTarget with null and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class TargetContinuation extends coroutine.Continuation {
    public Object result;
    public int label;
    public long timestamp;
    public int count;
    public int index;
    public final ApiSessionState owner;
    public RcTarget target;
    public DispatchingFunction0 state;

    public locking.LockHandle lock;

    public TargetContinuation(ApiSessionState apiSessionState, coroutine.Continuation completion) {
        super(completion);
        this.owner = apiSessionState;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runForTarget(null, this);
    }
}
