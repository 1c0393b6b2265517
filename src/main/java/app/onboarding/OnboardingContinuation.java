/*
 * Holds the resume state of OnboardingActivity.validateLogin. ContinuationImpl calls invokeSuspend
 * when the coroutine resumes.
 */
package app.onboarding;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.evrivel.realityscan.OnboardingActivity;

import app.capture2.Api;

public final class OnboardingContinuation extends ContinuationImpl {
    public Api flow;
    public Object result;
    public int label;
    public final OnboardingActivity activity;

    public OnboardingContinuation(OnboardingActivity activity, Continuation<Object> continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Keeps label's lower bits and sets its sign bit, so the re-entered call gets both state
        // and flag on the same object.
        this.label |= Integer.MIN_VALUE;

        return OnboardingActivity.validateLogin(this.activity, this);
    }
}
