/*
 * Holds only the resume result and step label for a suspended
 * LocalProjectOperations.exportProject, and calls it again with itself when resumed.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalProjectOperations.exportProject.
public final class GroupWorkerContinuationB extends ContinuationImpl {
    public Object result;
    public int label;
    public final LocalProjectOperations this$0;

    public GroupWorkerContinuationB(LocalProjectOperations localProjectOperations, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = localProjectOperations;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The three null arguments are placeholders; this object, with its result and label, is
        // what carries the state.
        return this.this$0.exportProject(null, null, null, this);
    }
}
