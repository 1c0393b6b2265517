/*
 * Keeps ProjectShareWorker.publishToSketchfab's suspended values: two LocalProject references, a
 * ProgressCollector, an AParam$ScreenName, a Date, a File, a SketchfabApi, two ints and the step
 * label. On resume it calls the static publishToSketchfab with the owning worker and itself, so it
 * picks up at the saved step.
 */
package com.evrivel.realityscan.project.data;

import app.capture2.ProgressCollector;
import com.evrivel.realityscan.sketchfab.SketchfabApi;
import com.evrivel.realityscan.util.analytics.AParam$ScreenName;

import java.io.File;
import java.util.Date;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ProjectShareWorker.publishToSketchfab.
public final class ShareWorkerContinuation extends ContinuationImpl {
    public LocalProject L$0;
    public ProgressCollector L$1;
    public AParam$ScreenName L$2;
    public Date L$3;
    public File L$4;
    public SketchfabApi L$5;
    public LocalProject L$6;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final ProjectShareWorker this$0;

    public ShareWorkerContinuation(ProjectShareWorker projectShareWorker, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = projectShareWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The three nulls fill the remaining parameters; this$0 is passed first because the method
        // is static.
        return ProjectShareWorker.publishToSketchfab(this.this$0, null, null, null, this);
    }
}
