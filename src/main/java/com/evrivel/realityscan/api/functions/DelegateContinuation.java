/*
 * Holds the suspended state of UcsApi.login: invokeSuspend stores the value it is resumed with,
 * sets the high bit of label and calls login again with this object, passing null for the other
 * argument.
 */
package com.evrivel.realityscan.api.functions;

public final class DelegateContinuation extends coroutine.Continuation {
    public Object result;
    public int label;
    public UcsApi delegate;
    public final UcsApi owner;

    public DelegateContinuation(UcsApi ucsApi, coroutine.Continuation completion) {
        super(completion);
        this.owner = ucsApi;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.login(null, this);
    }
}
