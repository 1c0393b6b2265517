/*
 * Carries runProject's saved LocalProject, boolean and step label across a suspension of
 * ProjectDownloadWorker. It then calls runProject again with itself so the work continues.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectDownloadWorker.runProject.
public final class DownloadWorkerContinuation extends ContinuationImpl {
    public LocalProject L$0;
    public boolean Z$0;
    public Object result;
    public int label;
    public final ProjectDownloadWorker this$0;

    public DownloadWorkerContinuation(ProjectDownloadWorker projectDownloadWorker, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectDownloadWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit without touching the low step bits, so step 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.runProject(null, null, this);
    }
}
