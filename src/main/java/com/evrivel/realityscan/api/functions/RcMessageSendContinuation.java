/*
 * Re-enters send_8Mi8wO0 on the RcMessageRequest given to the constructor. o stores the result,
 * sets the sign bit of label and makes that call with null, 0L and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcMessageSendContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final RcMessageRequest request;

    public RcMessageSendContinuation(RcMessageRequest request, xd.a_2 continuation) {
        super(continuation);
        this.request = request;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return request.send_8Mi8wO0(null, 0L, this);
    }
}
