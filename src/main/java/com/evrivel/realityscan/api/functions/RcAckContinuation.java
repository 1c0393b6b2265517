/*
 * Re-enters UcsApi.isEulaAccepted: o stores the value it receives, sets the sign bit of label and
 * calls isEulaAccepted again with this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcAckContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final UcsApi api;

    public RcAckContinuation(UcsApi api, zd.c_2 continuation) {
        super(continuation);
        this.api = api;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return api.isEulaAccepted(this);
    }
}
