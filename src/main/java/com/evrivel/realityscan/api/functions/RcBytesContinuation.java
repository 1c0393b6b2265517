/*
 * Re-enters ProjectApiClient.downloadBytes. Public fields hold an offset, a name and a byte
 * buffer, and o stores the result and sets the sign bit of label. It then calls downloadBytes with
 * null for both other arguments and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcBytesContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public long offset;
    public String name;
    public byte[] buffer;
    public final ProjectApiClient client;

    public RcBytesContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return client.downloadBytes(null, null, this);
    }
}
