/*
 * Stores doWork's String, Uri and LocalProject plus the step label while
 * ProjectExportWorker.doWork is suspended. It resumes doWork by passing itself back in.
 */
package com.evrivel.realityscan.project.data;

import android.net.Uri;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectExportWorker.doWork.
public final class ExportWorkerContinuation extends ContinuationImpl {
    public String L$0;
    public Uri L$1;
    public LocalProject L$2;
    public Object result;
    public int label;
    public final ProjectExportWorker this$0;

    public ExportWorkerContinuation(ProjectExportWorker projectExportWorker, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectExportWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks label with the sign bit so it reads as negative, flagging a resumption while
        // keeping the step number in the low bits.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.doWork(this);
    }
}
