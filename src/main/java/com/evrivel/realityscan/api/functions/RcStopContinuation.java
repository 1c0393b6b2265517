/*
 * Re-enters UcsApi.listAssets: o stores the result and sets the sign bit of label without changing
 * its low bits. It then calls listAssets with null and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcStopContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final UcsApi api;

    public RcStopContinuation(UcsApi api, zd.c_2 continuation) {
        super(continuation);
        this.api = api;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return api.listAssets(null, this);
    }
}
