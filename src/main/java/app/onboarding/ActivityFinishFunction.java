/*
 * A Function0 that finishes the given OnboardingActivity and returns Unit.INSTANCE.
 */
package app.onboarding;

import com.evrivel.realityscan.OnboardingActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActivityFinishFunction implements Function0 {
    public final int id;
    public final OnboardingActivity activity;

    public ActivityFinishFunction(OnboardingActivity activity, int i) {
        this.id = i;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Both branches do the same thing, so any id finishes the activity.
        switch (this.id) {
            case 0:
                this.activity.finish();
                return Unit.INSTANCE;
            default:
                this.activity.finish();
                return Unit.INSTANCE;
        }
    }
}
