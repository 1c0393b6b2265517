/*
 * Preserves ProjectDownloadWorker.downloadProject's values while it is suspended: two LocalProject
 * references, a ProgressCollector, a List, an Iterator and a File, plus the step label. On resume
 * it calls the static downloadProject with the owning worker and itself.
 */
package com.evrivel.realityscan.project.data;

import app.capture2.ProgressCollector;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectDownloadWorker.downloadProject.
public final class ProjectDownloadContinuation extends ContinuationImpl {
    public LocalProject L$0;
    public ProgressCollector L$1;
    public List L$2;
    public Iterator L$3;
    public File L$4;
    public LocalProject L$5;
    public Object result;
    public int label;
    public final ProjectDownloadWorker this$0;

    public ProjectDownloadContinuation(ProjectDownloadWorker projectDownloadWorker, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectDownloadWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // downloadProject is static, so the worker held in this$0 goes in as the first argument.
        return ProjectDownloadWorker.downloadProject(this.this$0, null, null, this);
    }
}
