/*
 * Decides where the app goes after launch: it checks the login, picks the next activities, copies
 * projects, waits briefly, then starts the picked activities with a fade and finishes
 * MainActivity. Only the update-required result leaves early, and it shows a dialog instead.
 */
package app.onboarding

import android.app.ActivityOptions
import android.content.Intent
import androidx.lifecycle.Lifecycle
import com.evrivel.realityscan.MainActivity
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.api.ValidateLoginResult
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.showAppUpdateDialog
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

suspend fun MainActivity.mainActivityLaunchCoroutine() {
    val loginResult: ValidateLoginResult = getApi().validateLogin(false)
    val launchIntents = when (loginResult) {
        ValidateLoginResult.LoggedOut -> {
            listOf(
                Intent(this, OnboardingActivity::class.java)
            )
        }
        ValidateLoginResult.LoggedInAfterTokenRefresh -> {
            if (loginResult == ValidateLoginResult.LoggedInAfterTokenRefresh) {
                getAnalytics().submitEvent(AEvent.TokenRefresh())
            }
            this.launchIntents()
        }
        ValidateLoginResult.LoggedIn -> {
            this.launchIntents()
        }
        ValidateLoginResult.UpdateRequired -> {
            appUpdateDialogShown = true
            showAppUpdateDialog { finish() }
            return // nothing else matters
        }
        // A network error during the token refresh still goes to the normal launch targets, not to
        // onboarding.
        ValidateLoginResult.RefreshNetworkError -> {
            this.launchIntents()
        }
    }
    getProjectManager().copyProjects()
    // The 200 ms pause starts only after copyProjects returns and runs before the transition.
    delay(200.toDuration(DurationUnit.MILLISECONDS))
    val animBundle = ActivityOptions.makeCustomAnimation(
        this,
        android.R.anim.fade_in,
        android.R.anim.fade_out
    ).toBundle()
    // If the activity is no longer resumed, for example because the user left during the wait,
    // nothing is started, but finish still runs.
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
        startActivities(launchIntents.toTypedArray(), animBundle)
    }
    finish()
}
