package app.onboarding

import android.app.ActivityOptions
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.SettingsActivity
import com.evrivel.realityscan.util.analytics.AEvent

/**
 * Signs the current user out and returns to the onboarding screen.
 */
suspend fun signOut(activity: SettingsActivity) {
    // If sign-out fails, logging and navigation are skipped.
    activity.getApi().logout()
    activity.getAnalytics().submitEvent(AEvent.SignOut())
    // Dismiss the notification with id 10.
    NotificationManagerCompat.from(activity.applicationContext).cancel(10)

    val animation = ActivityOptions.makeCustomAnimation(
        activity,
        android.R.anim.fade_in,
        android.R.anim.fade_out
    ).toBundle()
    val intent = Intent(activity, OnboardingActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    activity.startActivity(intent, animation)

    activity.finish()
}
