/*
 * Re-enters ProjectApiClient.sendMessage. Public fields hold a request, a retry request, a target
 * and a step counter kept apart from label. o stores the result, sets the sign bit of label and
 * calls sendMessage with null and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcMessageContinuation extends zd.c_2 {
    public RcMessageRequest request;
    public Object result;
    public int step;
    public int label;
    public RcTarget target;
    public RcMessageRequest retryRequest;
    public final ProjectApiClient client;

    public RcMessageContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return client.sendMessage(null, this);
    }
}
