/*
 * Resume point for ScanArActivity.handleProjectSync. It holds the resumed value in input and a
 * LocalProject in frame, marks the resume in resumeFlags, then calls handleProjectSync on the
 * activity with null and this.
 */
package app.arcamera;

import com.evrivel.realityscan.project.data.LocalProject;
import com.evrivel.realityscan.scan.ar.ScanArActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScanArStoreContinuation extends ContinuationImpl {

    public Object input;
    public LocalProject frame;
    public int resumeFlags;
    public final ScanArActivity activity;

    public ScanArStoreContinuation(
        ScanArActivity scanaractivity, ContinuationImpl continuation
    ) {
        super(continuation);
        this.activity = scanaractivity;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.input = object;
        this.resumeFlags |= Integer.MIN_VALUE;

        ScanArActivity activity = this.activity;
        // Unlike most of the continuations here, this call goes through an instance method rather
        // than a static helper.
        return activity.handleProjectSync(null, this);
    }
}
