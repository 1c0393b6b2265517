/*
 * Re-enters the static ProjectApiClient.loadMetaData. metaData is held in a public field, and o
 * stores the result and sets the sign bit of label. It then calls loadMetaData with the client,
 * three nulls and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcMetaContinuation extends zd.c_2 {
    public Object result;
    public MetaData metaData;
    public int label;
    public final ProjectApiClient client;

    public RcMetaContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return ProjectApiClient.loadMetaData(client, null, null, null, this);
    }
}
