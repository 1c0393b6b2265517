/*
 * Holds the resume state of OnboardingActivity.login, including a token store and a UcsApi client
 * kept across suspension.
 */
package app.onboarding;

import com.evrivel.realityscan.OnboardingActivity;
import com.evrivel.realityscan.api.functions.UcsApi;

import app.camera2.MultiRoleHolder;

public final class OnboardingLoginContinuation extends zd.c_2 {
    public MultiRoleHolder tokenStore;
    public UcsApi ucsClient;
    public Object result;
    public int label;
    public final OnboardingActivity activity;

    public OnboardingLoginContinuation(OnboardingActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        // Re-enters login with null as its middle argument after recording the result and setting
        // label's sign bit.
        return OnboardingActivity.login(this.activity, null, this);
    }
}
