/*
 * Resumption object for SketchfabApi.publishModel that holds an upload task, a step label and the
 * last result between calls.
 */
package com.evrivel.realityscan.sketchfab;

import m.p2_2;

import zd.c_2;

public final class SketchfabRequestContinuation extends c_2 {
    public int label;
    public p2_2 uploadTask;
    public Object result;
    public final SketchfabApi this$0;

    public SketchfabRequestContinuation(SketchfabApi sketchfabApi, c_2 continuation) {
        super(continuation);
        this.this$0 = sketchfabApi;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // The sign bit of label is set, so 1 becomes -2147483647, and publishModel is called again
        // with null for its three other arguments and this object last.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.publishModel(null, null, null, this);
    }
}
