/*
 * Re-enters UcsApi.login: o stores the result, sets the sign bit of label while keeping its low
 * bits, and calls login with null and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcLoginContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final UcsApi api;

    public RcLoginContinuation(UcsApi api, zd.c_2 continuation) {
        super(continuation);
        this.api = api;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return api.login(null, this);
    }
}
