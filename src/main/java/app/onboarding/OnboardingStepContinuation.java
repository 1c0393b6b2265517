package app.onboarding;

import com.evrivel.realityscan.OnboardingActivity;

public final class OnboardingStepContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final OnboardingActivity activity;

    public OnboardingStepContinuation(OnboardingActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // Sets only the sign bit of label and keeps the lower bits, then re-enters proceed.
        this.label |= Integer.MIN_VALUE;

        return OnboardingActivity.proceed(this.activity, this);
    }
}
