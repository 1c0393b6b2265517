/*
 * Holds the suspended state of UcsApi.initiatePostProcess: invokeSuspend saves the resumed value,
 * sets the high bit of label and re-enters the method with null and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class ValueContinuation extends coroutine.Continuation {
    public Object result;
    public int label;
    public final UcsApi owner;

    public ValueContinuation(UcsApi ucsApi, coroutine.Continuation completion) {
        super(completion);
        this.owner = ucsApi;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.initiatePostProcess(null, this);
    }
}
