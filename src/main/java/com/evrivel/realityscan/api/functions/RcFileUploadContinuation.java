/*
 * Re-enters ProjectApiClient.exportProject. Public fields hold a CombinedApiProgress and three
 * File values, and o stores the result and sets the sign bit of label. That bit leaves a step such
 * as 3 readable in the low bits, and o then calls exportProject with three nulls and this object.
 */
package com.evrivel.realityscan.api.functions;

import app.capture2.CombinedApiProgress;

public final class RcFileUploadContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public CombinedApiProgress progress;
    public java.io.File sourceFile;
    public java.io.File targetFile;
    public java.io.File file;
    public final ProjectApiClient client;

    public RcFileUploadContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return client.exportProject(null, null, null, this);
    }
}
