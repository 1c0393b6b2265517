/*
 * Re-enters the static UcsRequest.send_8Mi8wO0$suspendImpl for the channel given to the
 * constructor. delayMillis and request are held in public fields. o stores the result, sets the
 * sign bit of label and makes the call with null, 0L and this object.
 */
package com.evrivel.realityscan.api.functions;

public final class RcSendDelayContinuation extends zd.c_2 {
    public long delayMillis;
    public Object result;
    public int label;
    public UcsRequest request;
    public final UcsRequest channel;

    public RcSendDelayContinuation(UcsRequest channel, xd.a_2 continuation) {
        super(continuation);
        this.channel = channel;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return UcsRequest.send_8Mi8wO0$suspendImpl(channel, null, 0L, this);
    }
}
