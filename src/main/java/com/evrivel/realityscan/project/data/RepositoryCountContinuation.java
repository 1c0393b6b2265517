/*
 * Keeps an Object, two ints and the step label for LocalProject.processQueue while it is
 * suspended. It restarts processQueue with them on resume.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalProject.processQueue.
public final class RepositoryCountContinuation extends ContinuationImpl {
    public Object L$0;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final LocalProject this$0;

    public RepositoryCountContinuation(LocalProject localProject, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = localProject;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // processQueue is static, so the owning LocalProject is passed explicitly ahead of this
        // continuation.
        return LocalProject.processQueue(this.this$0, this);
    }
}
