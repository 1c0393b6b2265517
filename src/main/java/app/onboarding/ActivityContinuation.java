/*
 * Holds the resume state of MainActivity.runStartup. Kotlin's ContinuationImpl calls invokeSuspend
 * on resumption, and this re-enters runStartup with the stored result.
 */
package app.onboarding;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.evrivel.realityscan.MainActivity;

public final class ActivityContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MainActivity activity;

    public ActivityContinuation(MainActivity activity, Continuation<Object> continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit without changing its lower bits, and then passes this same object
        // back.
        this.label |= Integer.MIN_VALUE;

        return MainActivity.runStartup(this.activity, this);
    }
}
