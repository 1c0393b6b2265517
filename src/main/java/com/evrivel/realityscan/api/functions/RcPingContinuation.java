/*
 * Re-enters UcsApi.listProjects: o stores the result and sets the sign bit of label without
 * changing its low bits. It then calls listProjects with null and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcPingContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final UcsApi api;

    public RcPingContinuation(UcsApi api, zd.c_2 continuation) {
        super(continuation);
        this.api = api;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return api.listProjects(null, this);
    }
}
