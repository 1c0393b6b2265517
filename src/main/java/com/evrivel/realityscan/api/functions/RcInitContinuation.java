/*
 * Re-enters the static ProjectApiClient.initSession: o stores the result and sets the sign bit of
 * label without changing its low bits. It then calls initSession with the client, two nulls and
 * this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcInitContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProjectApiClient client;

    public RcInitContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return ProjectApiClient.initSession(client, null, null, this);
    }
}
