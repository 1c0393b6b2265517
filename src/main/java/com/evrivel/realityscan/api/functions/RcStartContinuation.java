/*
 * Re-enters the static ProjectApiClient.startSession with this object, after storing the result
 * and setting the sign bit of label.
 */
package com.evrivel.realityscan.api.functions;

public final class RcStartContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProjectApiClient client;

    public RcStartContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // The constant is read before the call and returned whatever startSession returns.
        Object coroutine_suspended = yd.a_2.COROUTINE_SUSPENDED;
        ProjectApiClient.startSession(client, this);
        return coroutine_suspended;
    }
}
