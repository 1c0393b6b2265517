/*
 * Resume frame for ScanProActivity.handleProjectSync, keeping a LocalProject in L$0 across a
 * suspension and re-entering the method through the activity given at construction.
 */
package app.camera5;

import com.evrivel.realityscan.project.data.LocalProject;
import com.evrivel.realityscan.scan.pro.ScanProActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProjectLoadContinuation extends ContinuationImpl {
    public LocalProject L$0;

    public final ScanProActivity activity;

    public int label;

    public Object result;

    public ProjectLoadContinuation(ScanProActivity activity, Continuation<Object> continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // 0x80000000 equals Integer.MIN_VALUE. Setting this sign bit flags a resume, while the low
        // bits keep the step to continue from.
        this.label |= 0x80000000;
        return activity.handleProjectSync(null, this);
    }
}
