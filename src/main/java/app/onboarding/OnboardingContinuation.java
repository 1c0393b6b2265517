package app.onboarding;

import com.evrivel.realityscan.OnboardingActivity;

import app.capture2.Api;

public final class OnboardingContinuation extends zd.c_2 {
    public Api flow;
    public Object result;
    public int label;
    public final OnboardingActivity activity;

    public OnboardingContinuation(OnboardingActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // Sets only the sign bit of label and keeps the lower bits, then re-enters validateLogin
        // on the activity.
        this.label |= Integer.MIN_VALUE;

        return OnboardingActivity.validateLogin(this.activity, this);
    }
}
