/*
 * Re-enters UcsApi.validateLogin. Public fields hold apiRef and a retry flag, and o stores the
 * result and sets the sign bit of label. It then calls validateLogin with false and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcReconnectContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public UcsApi apiRef;
    public boolean retry;
    public final UcsApi api;

    public RcReconnectContinuation(UcsApi api, zd.c_2 continuation) {
        super(continuation);
        this.api = api;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return api.validateLogin(false, this);
    }
}
