/*
 * A click listener that finishes the given OnboardingActivity.
 */
package app.onboarding;

import android.view.View;

import com.evrivel.realityscan.OnboardingActivity;

public final class ActivityFinishListener implements View.OnClickListener {
    public final int id;
    public final OnboardingActivity activity;

    public ActivityFinishListener(OnboardingActivity activity, int i) {
        this.id = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Both branches call finish, so the id has no effect on the outcome.
        switch (this.id) {
            case 0:
                this.activity.finish();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
