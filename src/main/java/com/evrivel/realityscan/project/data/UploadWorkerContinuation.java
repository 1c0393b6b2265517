/*
 * Stores a LocalProject, a ProjectUploadWorker and the step label while
 * ProjectUploadWorker.runProject is suspended. It resumes runProject by handing itself back.
 */
package com.evrivel.realityscan.project.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectUploadWorker.runProject.
public final class UploadWorkerContinuation extends ContinuationImpl {
    public LocalProject L$0;
    /**
     * Separate from this$0, this is a second ProjectUploadWorker slot saved with the suspended
     * state.
     */
    public ProjectUploadWorker L$1;
    public Object result;
    public int label;
    public final ProjectUploadWorker this$0;

    public UploadWorkerContinuation(ProjectUploadWorker projectUploadWorker, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectUploadWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.runProject(null, null, this);
    }
}
