/*
 * Sends an analytics event each time a page of the ViewPager2 becomes selected.
 */
package app.onboarding;

import androidx.viewpager2.widget.ViewPager2;

import com.evrivel.realityscan.OnboardingActivity;
import com.evrivel.realityscan.util.analytics.AEvent;

public final class QuickGuideListener extends ViewPager2.OnPageChangeCallback {
    public final OnboardingActivity activity;

    public QuickGuideListener(OnboardingActivity onboardingActivity) {
        this.activity = onboardingActivity;
    }

    @Override
    public final void onPageSelected(int i) {
        // Pages are numbered from zero, so page 0 is reported as 1. The activity's revisit flag
        // goes with it.
        AppContextKt.getAnalytics(this.activity).submitEvent(new AEvent.QuickGuideLaunch(i + 1, this.activity.isRevisit()));
    }
}
