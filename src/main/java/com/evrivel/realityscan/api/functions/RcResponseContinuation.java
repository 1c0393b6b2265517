/*
 * Re-enters ProjectApiClient.processResponse. Public fields hold a flag, a response, a target and
 * a message, and o stores the result and sets the sign bit of label while keeping its low bits. It
 * then calls processResponse with two nulls, false and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcResponseContinuation extends zd.c_2 {
    public boolean flag;
    public RcMessageResponse response;
    public Object result;
    public int label;
    public RcTarget target;
    public ApiMessage message;
    public final ProjectApiClient client;

    public RcResponseContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return client.processResponse(null, null, false, this);
    }
}
