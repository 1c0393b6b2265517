/*
 * Holds the suspended state of UcsApi.linkSketchfab: invokeSuspend saves the resumed value, sets
 * the high bit of label and re-enters linkSketchfab with null and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class ResultContinuation extends coroutine.Continuation {
    public Object result;
    public int label;
    public final UcsApi owner;

    public ResultContinuation(UcsApi ucsApi, coroutine.Continuation completion) {
        super(completion);
        this.owner = ucsApi;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.linkSketchfab(null, this);
    }
}
