/*
 * Holds the suspended state of UcsApi.testSketchfabLink, with one extra value field kept across
 * suspensions. invokeSuspend saves the resumed value, flags label and re-enters the method with
 * this object.
 */
package com.evrivel.realityscan.api.functions;

public final class StepContinuation extends coroutine.Continuation {
    public Object result;
    public int label;
    public Object value;
    public final UcsApi owner;

    public StepContinuation(UcsApi ucsApi, coroutine.Continuation completion) {
        super(completion);
        this.owner = ucsApi;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.testSketchfabLink(this);
    }
}
