package com.evrivel.realityscan.project.data;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProgressReporter.reportProgress.
public final class ProgressContinuationA extends ContinuationImpl {
    public float F$0;
    public Object result;
    public int label;
    public final ProgressReporter this$0;

    public ProgressContinuationA(ProgressReporter progressReporter, Continuation continuation) {
        super(continuation);
        this.this$0 = progressReporter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The 0.0f is only a placeholder; a resumed reportProgress continues from this object's
        // saved state, not from that argument.
        return this.this$0.reportProgress(0.0f, this);
    }
}
