/*
 * Holds a float, an ImageMetadata and the step label of a suspended
 * ProjectWorkerBase.setForegroundWithProgress. It calls that method again with itself on resume.
 */
package com.evrivel.realityscan.project.data;

import app.work.ImageMetadata;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectWorkerBase.setForegroundWithProgress.
public final class WorkerProgressContinuation extends ContinuationImpl {
    public float F$0;
    public ImageMetadata L$0;
    public Object result;
    public int label;
    public final ProjectWorkerBase this$0;

    public WorkerProgressContinuation(ProjectWorkerBase projectWorkerBase, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectWorkerBase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // 0.0f only fills the float parameter; the float kept across the suspension sits in F$0.
        return this.this$0.setForegroundWithProgress(0.0f, this);
    }
}
