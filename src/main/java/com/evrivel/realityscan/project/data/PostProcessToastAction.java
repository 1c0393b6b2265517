/*
 * Shows a long Toast on behalf of ProjectPostProcessWorker, with the text chosen by mode: 0
 * reports that post-processing started, and any other mode reports that sending the project
 * failed. e asks k for a fresh instance with the same worker and runs that instance's o with Unit.
 * k maps mode 0 to 0 and every other mode to 1.
 */
package com.evrivel.realityscan.project.data;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PostProcessToastAction extends zd.i implements Function2 {
    public final int mode;
    public final ProjectPostProcessWorker worker;

    public PostProcessToastAction(ProjectPostProcessWorker projectPostProcessWorker, xd.a_2 continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.worker = projectPostProcessWorker;
    }

    @Override
    public final Object e(Object scope, Object continuation) {
        switch (this.mode) {
            default: {
                // Same code as case 0; mode only matters in k and o.
                return ((PostProcessToastAction)this.k((se.z_2)scope, (xd.a_2)continuation)).o(Unit.INSTANCE);
            }
            case 0: {
                return ((PostProcessToastAction)this.k((se.z_2)scope, (xd.a_2)continuation)).o(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final xd.a_2 k(Object value, xd.a_2 continuation) {
        switch (this.mode) {
            default: {
                // Any nonzero mode, say 5, becomes 1 in the copy, which still selects the failure
                // text.
                return new PostProcessToastAction(this.worker, continuation, 1);
            }
            case 0: {
                return new PostProcessToastAction(this.worker, continuation, 0);
            }
        }
    }

    @Override
    public final Object o(Object result) {
        switch (this.mode) {
            default: {
                yd.a_2 coroutineSuspended = yd.a_2.COROUTINE_SUSPENDED;
                n8.e0_2.b(result);
                // Duration 1 is Toast.LENGTH_LONG; the worker, cast to m4.w_2, supplies its field
                // a where makeText expects a Context.
                Toast.makeText(((m4.w_2)this.worker).a, "Sending project for post-process failed", 1).show();
                return Unit.INSTANCE;
            }
            case 0: {
                yd.a_2 coroutineSuspended = yd.a_2.COROUTINE_SUSPENDED;
                n8.e0_2.b(result);
                Toast.makeText(((m4.w_2)this.worker).a, "Project post-processing started", 1).show();
                return Unit.INSTANCE;
            }
        }
    }
}
