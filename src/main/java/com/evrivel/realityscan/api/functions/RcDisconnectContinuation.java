/*
 * Re-enters the static ProjectApiClient.disconnectSession with this object, and the session field
 * holds an RcSessionState for that call.
 */
package com.evrivel.realityscan.api.functions;

public final class RcDisconnectContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public RcSessionState session;
    public final ProjectApiClient client;

    public RcDisconnectContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // The constant is read before the call and returned whatever disconnectSession returns, so
        // every call to o yields that constant.
        Object coroutine_suspended = yd.a_2.COROUTINE_SUSPENDED;
        ProjectApiClient.disconnectSession(client, null, this);
        return coroutine_suspended;
    }
}
