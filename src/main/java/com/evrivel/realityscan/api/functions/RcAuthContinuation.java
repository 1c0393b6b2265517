/*
 * Re-enters UcsApi.refreshSketchfabToken: o stores the result and sets the sign bit of label
 * without touching its lower bits. It then calls refreshSketchfabToken with this object, and
 * apiRef holds a second UcsApi reference.
 */
package com.evrivel.realityscan.api.functions;

public final class RcAuthContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public UcsApi apiRef;
    public final UcsApi api;

    public RcAuthContinuation(UcsApi api, zd.c_2 continuation) {
        super(continuation);
        this.api = api;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return api.refreshSketchfabToken(this);
    }
}
