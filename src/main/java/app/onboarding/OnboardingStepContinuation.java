/*
 * Holds the resume state of OnboardingActivity.proceed. ContinuationImpl calls invokeSuspend when
 * the coroutine resumes.
 */
package app.onboarding;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.evrivel.realityscan.OnboardingActivity;

public final class OnboardingStepContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final OnboardingActivity activity;

    public OnboardingStepContinuation(OnboardingActivity activity, Continuation<Object> continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        // Re-enters proceed after recording the result and setting label's sign bit.
        return OnboardingActivity.proceed(this.activity, this);
    }
}
