/*
 * Logs in with a token while hiding the buttons layer and showing a progress bar. On success it
 * prepares the session, records a sign-in event and completes onboarding. Policy, upgrade and
 * other API failures each get their own response, and the views are restored unless the activity
 * is finishing.
 */
package app.onboarding

import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.capture2.UnmetPolicyException
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.AccountPolicy
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.UpgradeRequiredException
import com.evrivel.realityscan.api.functions.UcsLoginInput
import com.evrivel.realityscan.util.showAppUpdateDialog
import com.evrivel.realityscan.util.analytics.AEvent
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2

internal suspend fun OnboardingActivity.loginFlow(loginToken: String) {
    // May be null when the current page lacks this layer, so every use is null-safe.
    val layerButtons = binding.viewPager.findViewById<View?>(R.id.layer_buttons)
    layerButtons?.visibility = View.GONE
    binding.progressBar.visibility = View.VISIBLE
    try {
        api.login(UcsLoginInput(loginToken, ""))
        // Reached only if login returned normally; any exception skips the event and completion.
        prepareAfterLogin()
        analytics.submitEvent(AEvent.SignIn())
        completeOnboarding()
    } catch (e: UnmetPolicyException) {
        Log.e("OnboardingActivity", "Account policy not met", e)
        // Ends the session before showing why the account was rejected.
        api.logout()
        // An expression when with no else must cover every AccountPolicy case, so a new case needs
        // a message here.
        val messageResId = when (e.unmetPolicy) {
            AccountPolicy.Egpi -> R.string.general_sessionExpired
            AccountPolicy.AgeOfMajority -> R.string.general_accountDoesNotMeetAgeRequirements
            AccountPolicy.Banned -> R.string.general_accountBanned
        }

        AlertDialog.Builder(this@loginFlow).apply {
            // Not cancelable: the user has to acknowledge the message.
            setCancelable(false)
            setMessage(messageResId)
            setPositiveButton(R.string.general_ok, null)
        }.show()
    } catch (e: UpgradeRequiredException) {
        Log.e("OnboardingActivity", "Update required", e)
        showAppUpdateDialog { finish() }
    } catch (e: ApiException) {
        Log.e("OnboardingActivity", "Login failed", e)
        d1_2.a(binding.root).apply {
            setMessageRes(R.string.onboarding_error_login)
            show()
        }
    } finally {
        // The finally block runs after success and after every exception, so the views are left
        // alone once the activity is finishing.
        if (!isFinishing) {
            layerButtons?.visibility = View.VISIBLE
            binding.progressBar.visibility = View.GONE
        }
    }
}
