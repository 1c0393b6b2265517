/*
 * Re-enters ProjectApiClient.getSettings: o stores the result and sets the sign bit of label while
 * keeping its low bits. It then calls getSettings with this object as its only argument.
 */
package com.evrivel.realityscan.api.functions;

public final class RcTaskContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final ProjectApiClient client;

    public RcTaskContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return client.getSettings(this);
    }
}
