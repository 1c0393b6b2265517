/*
 * Resumption object for the h method of an x_2 holder: it keeps a Bundle, a step label and the
 * last result, and o hands control back to h.
 */
package com.evrivel.realityscan.sketchfab;

import app.camera2.x_2;

import android.os.Bundle;

import zd.c_2;

public final class SketchfabBundleContinuation extends c_2 {
    public Bundle bundle;
    public int label;
    public Object result;
    public final x_2 this$0;

    public SketchfabBundleContinuation(x_2 holder, c_2 continuation) {
        super(continuation);
        this.this$0 = holder;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the call as a resumption, e.g. label 3 becomes -2147483645,
        // and h receives this object as its only argument.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.h(this);
    }
}
