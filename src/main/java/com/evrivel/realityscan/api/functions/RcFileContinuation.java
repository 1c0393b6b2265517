/*
 * Re-enters the static ProjectApiClient.uploadFile. Public fields hold a length, a file, a name,
 * an overwrite flag and a callback, and o stores the result and sets the sign bit of label. It
 * then calls uploadFile with null, null, false, null and this object.
 */
package com.evrivel.realityscan.api.functions;

import kotlin.jvm.functions.Function1;

public final class RcFileContinuation extends zd.c_2 {
    public long length;
    public java.io.File file;
    public String name;
    public Object result;
    public int label;
    public boolean overwrite;
    public Function1 callback;
    public final ProjectApiClient client;

    public RcFileContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return ProjectApiClient.uploadFile(client, null, null, false, null, this);
    }
}
