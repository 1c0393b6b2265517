/*
 * Carries one Object and the step label for LocalProject.getCoverImage while it is suspended. It
 * calls getCoverImage again with itself when resumed.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalProject.getCoverImage.
public final class RepositoryStatusContinuation extends ContinuationImpl {
    public Object L$0;
    public Object result;
    public int label;
    public final LocalProject this$0;

    public RepositoryStatusContinuation(LocalProject localProject, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = localProject;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing in Integer.MIN_VALUE keeps the step bits and makes label negative, so 1 becomes
        // -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getCoverImage(this);
    }
}
