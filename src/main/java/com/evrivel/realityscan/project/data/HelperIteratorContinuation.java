/*
 * Saves an Iterator and the step label of ProjectRepository.removeInvalidProjects while it is
 * suspended. It then calls that method again with itself on resume.
 */
package com.evrivel.realityscan.project.data;

import java.util.Iterator;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectRepository.removeInvalidProjects.
public final class HelperIteratorContinuation extends ContinuationImpl {
    public Iterator L$0;
    public Object result;
    public int label;
    public final ProjectRepository this$0;

    public HelperIteratorContinuation(ProjectRepository projectRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing with Integer.MIN_VALUE turns step 1 into -2147483647, a negative label distinct
        // from any plain step value.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.removeInvalidProjects(this);
    }
}
