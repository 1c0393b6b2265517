/*
 * Re-enters UcsApi.request. sessionId is held in a public field, and o stores its argument as
 * pendingResult and sets the sign bit of label. It then calls request with four nulls, four falses
 * and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcSessionContinuation extends zd.c_2 {
    public Object pendingResult;
    public int label;
    public String sessionId;
    public final UcsApi api;

    public RcSessionContinuation(UcsApi api, zd.c_2 continuation) {
        super(continuation);
        this.api = api;
    }

    @Override
    public final Object o(Object pendingResult) {
        this.pendingResult = pendingResult;
        label |= Integer.MIN_VALUE;
        return api.request(null, null, null, null, false, false, false, false, this);
    }
}
