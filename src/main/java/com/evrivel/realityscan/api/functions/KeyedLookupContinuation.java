/*
 * Carries the suspended state of ApiSessionState.lookupKeyed, keeping the resumed value, the label
 * and a key between suspensions. invokeSuspend re-enters the static lookupKeyed with this object
 * and null for both other arguments.
 */
package com.evrivel.realityscan.api.functions;

import com.evrivel.realityscan.api.ApiException;

public final class KeyedLookupContinuation extends coroutine.Continuation {
    public Object result;
    public int label;
    public String key;
    public final ApiSessionState owner;

    public KeyedLookupContinuation(ApiSessionState apiSessionState, coroutine.Continuation completion) {
        super(completion);
        this.owner = apiSessionState;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ApiSessionState.lookupKeyed(this.owner, null, null, this);
    }
}
