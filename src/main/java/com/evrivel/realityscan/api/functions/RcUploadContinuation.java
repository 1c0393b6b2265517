/*
 * Re-enters UcsApi.refreshConfig. apiOverride is held in a public field, and o stores its argument
 * as pendingResult and sets the sign bit of label. It then calls refreshConfig with this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcUploadContinuation extends zd.c_2 {
    public Object pendingResult;
    public int label;
    public UcsApi apiOverride;
    public final UcsApi api;

    public RcUploadContinuation(UcsApi api, zd.c_2 continuation) {
        super(continuation);
        this.api = api;
    }

    @Override
    public final Object o(Object pendingResult) {
        this.pendingResult = pendingResult;
        label |= Integer.MIN_VALUE;
        return api.refreshConfig(this);
    }
}
