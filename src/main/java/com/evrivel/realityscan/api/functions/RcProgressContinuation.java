/*
 * Re-enters TaskWaiter.awaitTask. Public fields hold a name, a progress value, a session, a
 * target, a progress sink and a callback. o stores the result, sets the sign bit of label and
 * calls awaitTask with four nulls, 0.0F and this object.
 */
package com.evrivel.realityscan.api.functions;

import kotlin.jvm.functions.Function1;

public final class RcProgressContinuation extends zd.c_2 {
    public String name;
    public float progress;
    public Object result;
    public int label;
    public RcSessionState session;
    public RcTarget target;
    public ie.d0_2 progressSink;
    public Function1 callback;
    public final TaskWaiter waiter;

    public RcProgressContinuation(TaskWaiter waiter, xd.a_2 continuation) {
        super(continuation);
        this.waiter = waiter;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return waiter.awaitTask(null, null, null, null, 0.0F, this);
    }
}
