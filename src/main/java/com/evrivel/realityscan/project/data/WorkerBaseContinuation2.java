/*
 * Saves the result and step label of ProjectWorkerBase.getForegroundInfo while it is suspended,
 * and calls getForegroundInfo again with itself when resumed.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectWorkerBase.getForegroundInfo.
public final class WorkerBaseContinuation2 extends ContinuationImpl {
    public Object result;
    public int label;
    public final ProjectWorkerBase this$0;

    public WorkerBaseContinuation2(ProjectWorkerBase projectWorkerBase, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectWorkerBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit turns step 1 into -2147483647 without losing the step number.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getForegroundInfo(this);
    }
}
