/*
 * Re-enters ProjectApiClient.setMetaData. Public fields hold metaData, an ApiFile, a callback and
 * a target, and o stores the result and sets the sign bit of label, which keeps its low bits. It
 * then calls setMetaData with four nulls and this object.
 */
package com.evrivel.realityscan.api.functions;

import kotlin.jvm.functions.Function1;

import app.capture2.ApiFile;

public final class RcMetaDataContinuation extends zd.c_2 {
    public Object result;
    public MetaData metaData;
    public int label;
    public ApiFile file;
    public Function1 callback;
    public RcTarget target;
    public final ProjectApiClient client;

    public RcMetaDataContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return client.setMetaData(null, null, null, null, this);
    }
}
