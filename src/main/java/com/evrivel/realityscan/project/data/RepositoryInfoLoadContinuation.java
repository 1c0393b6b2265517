/*
 * Holds one Object and the step label of a suspended LocalProject.findFirstCapture, and re-enters
 * findFirstCapture with itself on resume.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalProject.findFirstCapture.
public final class RepositoryInfoLoadContinuation extends ContinuationImpl {
    public Object L$0;
    public Object result;
    public int label;
    public final LocalProject this$0;

    /**
     * Accepts any Continuation as the caller to return to, not only a ContinuationImpl.
     */
    public RepositoryInfoLoadContinuation(LocalProject localProject, Continuation continuation) {
        super(continuation);
        this.this$0 = localProject;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.findFirstCapture(this);
    }
}
