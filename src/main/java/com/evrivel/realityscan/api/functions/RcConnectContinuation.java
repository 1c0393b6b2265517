/*
 * Re-enters the static ProjectApiClient.connectSession. endpoint is held in a public field, and o
 * stores its argument as pendingResult and sets the sign bit of label. It then calls
 * connectSession with the client, null and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcConnectContinuation extends zd.c_2 {
    public Object pendingResult;
    public int label;
    public String endpoint;
    public final ProjectApiClient client;

    public RcConnectContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object pendingResult) {
        this.pendingResult = pendingResult;
        label |= Integer.MIN_VALUE;
        return ProjectApiClient.connectSession(client, null, this);
    }
}
