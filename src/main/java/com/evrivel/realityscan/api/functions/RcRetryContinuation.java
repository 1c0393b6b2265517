/*
 * Re-enters ProjectApiClient.retryRequest. Public fields hold retryCount, maxRetries, step, delay,
 * timeout, a url and a callback. o stores the result, sets the sign bit of label and calls
 * retryRequest with null, 0, 0L, null and this object.
 */
package com.evrivel.realityscan.api.functions;

import kotlin.jvm.functions.Function1;

public final class RcRetryContinuation extends zd.c_2 {
    public int retryCount;
    public int maxRetries;
    public int step;
    public long delay;
    public long timeout;
    public Object result;
    public int label;
    public String url;
    public Function1 callback;
    public final ProjectApiClient client;

    public RcRetryContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return client.retryRequest(null, 0, 0L, null, this);
    }
}
