/*
 * Keeps a float and the step label of ProgressSource.emit across a suspension. Once a result
 * arrives, it calls emit again, passing itself.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProgressSource.emit(Float).
public final class ProgressContinuationB extends ContinuationImpl {
    public float F$0;
    public Object result;
    public int label;
    public final ProgressSource this$0;

    public ProgressContinuationB(ProgressSource progressSource, Continuation continuation) {
        super(continuation);
        this.this$0 = progressSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // 0.0f fills the float parameter; the saved float is in F$0 and the step in label.
        return this.this$0.emit(0.0f, this);
    }
}
