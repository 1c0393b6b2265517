/*
 * Carries the suspended state of ApiSessionState.fetchKeyed, keeping the resumed value, the label
 * and a key between suspensions. invokeSuspend re-enters the static fetchKeyed with this object
 * and null for the other argument.
 */
package com.evrivel.realityscan.api.functions;

public final class KeyedContinuation extends coroutine.Continuation {
    public Object result;
    public int label;
    public String key;
    public final ApiSessionState owner;

    public KeyedContinuation(ApiSessionState apiSessionState, coroutine.Continuation completion) {
        super(completion);
        this.owner = apiSessionState;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ApiSessionState.fetchKeyed(this.owner, null, this);
    }
}
