/*
 * Keeps two Strings and the step label of ProjectWorkerBase.doWork across a suspension. Once a
 * result arrives, it re-enters doWork with itself.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectWorkerBase.doWork.
public final class WorkerBaseNameContinuation extends ContinuationImpl {
    public String L$0;
    public String L$1;
    public Object result;
    public int label;
    public final ProjectWorkerBase this$0;

    public WorkerBaseNameContinuation(ProjectWorkerBase projectWorkerBase, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectWorkerBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets bit 31 only; the lower 31 bits still give the step.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.doWork(this);
    }
}
