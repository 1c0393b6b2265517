/*
 * Re-enters UcsApi.uploadAsset. Public fields hold a file name, a target file, an asset id, a
 * project name, a ChildHelper sink and two untyped values for that call.
 */
package com.evrivel.realityscan.api.functions;

import com.evrivel.realityscan.api.ApiException;

import java.io.IOException;

import progress.ChildHelper;

public final class RcDownloadContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public String fileName;
    public java.io.File targetFile;
    public String assetId;
    public Object pending;
    public ChildHelper sink;
    public String projectName;
    public Object state;
    public final UcsApi api;

    public RcDownloadContinuation(UcsApi api, zd.c_2 continuation) {
        super(continuation);
        this.api = api;
    }

    @Override
    public final Object o(Object result) throws ApiException, IOException {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return api.uploadAsset(null, null, null, this);
    }
}
