/*
 * Resumption object for the x method of a q2_2 holder that keeps an index, a step label and the
 * last result.
 */
package com.evrivel.realityscan.util;

import app.camera2.q2_2;

import zd.c_2;

public final class IndexedSuspendContinuation extends c_2 {
    public int index;
    public int label;
    public Object result;
    public final q2_2 this$0;

    public IndexedSuspendContinuation(q2_2 holder, c_2 continuation) {
        super(continuation);
        this.this$0 = holder;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // The sign bit is set, so 1 becomes -2147483647, before x is called with this object.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.x(this);
    }
}
