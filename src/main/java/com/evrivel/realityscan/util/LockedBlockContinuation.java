/*
 * Resumption object for the b method of an x_2 holder that keeps a block, a lock, a saved int, a
 * step label and the last result.
 */
package com.evrivel.realityscan.util;

import app.camera2.x_2;

import zd.c_2;

public final class LockedBlockContinuation extends c_2 {
    public int savedState;
    public Object result;
    public int label;
    public zd.i block;
    public af.a_2 lock;
    public final x_2 this$0;

    public LockedBlockContinuation(x_2 holder, c_2 continuation) {
        super(continuation);
        this.this$0 = holder;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // For label 2 this gives -2147483646; b is called with null and this object.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.b(null, this);
    }
}
