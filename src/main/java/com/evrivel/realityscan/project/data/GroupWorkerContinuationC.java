/*
 * Tracks the step label and resume result for LocalProjectOperations.isProjectWorkActive across a
 * suspension, restarting that method with itself as the continuation.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalProjectOperations.isProjectWorkActive.
public final class GroupWorkerContinuationC extends ContinuationImpl {
    public Object result;
    public int label;
    public final LocalProjectOperations this$0;

    public GroupWorkerContinuationC(LocalProjectOperations localProjectOperations, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = localProjectOperations;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit leaves the step readable as label & Integer.MAX_VALUE, so
        // -2147483647 still yields step 1.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.isProjectWorkActive(null, null, null, this);
    }
}
