/*
 * Saves one Object and the step label of LocalProject.getCaptureList across a suspension, then
 * calls getCaptureList again with itself when resumed.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalProject.getCaptureList.
public final class RepositoryInfoContinuation extends ContinuationImpl {
    public Object L$0;
    public Object result;
    public int label;
    public final LocalProject this$0;

    public RepositoryInfoContinuation(LocalProject localProject, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = localProject;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks label as a resumption, so step 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getCaptureList(this);
    }
}
