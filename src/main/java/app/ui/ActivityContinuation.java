/*
 * Continuation that, when resumed, stores the result and sets the top bit of state. It then calls
 * ImageExporter.signOut again with null, 0 and itself.
 */
package app.ui;

import android.app.Activity;

import continuations.Continuation;

import suspending.ContinuationImpl;

public final class ActivityContinuation extends ContinuationImpl {

    public Activity activity;
    public int count;
    public Object result;
    public int state;

    public ActivityContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return ImageExporter.signOut((Activity)null, 0, this);
    }
}
