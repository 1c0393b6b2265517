/*
 * Re-enters UcsApi.downloadAsset. Public fields hold a callback, a file and an asset, and o stores
 * its argument and sets the sign bit of label. That bit leaves the low bits intact, so a step of 2
 * still reads 2. It then calls downloadAsset with three nulls and this object.
 */
package com.evrivel.realityscan.api.functions;

import kotlin.jvm.functions.Function1;

public final class RcAssetDownloadContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public Function1 callback;
    public java.io.File file;
    public DownloadableAsset asset;
    public final UcsApi api;

    public RcAssetDownloadContinuation(UcsApi api, zd.c_2 continuation) {
        super(continuation);
        this.api = api;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return api.downloadAsset(null, null, null, this);
    }
}
