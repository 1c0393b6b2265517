/*
 * Holds a String, an Object, an int and the step label for a suspended
 * ProjectRepository.findProjectById, and re-enters findProjectById with itself when resumed.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectRepository.findProjectById.
public final class HelperValueContinuation extends ContinuationImpl {
    public String L$0;
    public Object L$1;
    public int I$0;
    public Object result;
    public int label;
    public final ProjectRepository this$0;

    public HelperValueContinuation(ProjectRepository projectRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The first argument is null; the paused call's state travels in this object's fields
        // instead.
        return this.this$0.findProjectById(null, this);
    }
}
