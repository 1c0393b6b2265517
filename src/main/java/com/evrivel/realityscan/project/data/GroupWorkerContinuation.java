/*
 * Keeps one LocalProject and the step label for LocalProjectOperations.uploadProject while it is
 * suspended. invokeSuspend records the result and re-enters uploadProject.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalProjectOperations.uploadProject.
public final class GroupWorkerContinuation extends ContinuationImpl {
    public LocalProject L$0;
    public Object result;
    public int label;
    public final LocalProjectOperations this$0;

    public GroupWorkerContinuation(LocalProjectOperations localProjectOperations, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = localProjectOperations;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Both arguments are null; the state of the paused call is held in this object's fields.
        return this.this$0.uploadProject(null, null, this);
    }
}
