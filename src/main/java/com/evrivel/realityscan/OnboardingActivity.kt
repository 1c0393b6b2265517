package com.evrivel.realityscan

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.capture2.Api
import app.core2.ActivityHost
import app.onboarding.OnboardingAdapter
import app.onboarding.QuickGuideListener
import app.onboarding.getAnalytics
import app.onboarding.getApi
import app.onboarding.getPrefs
import app.onboarding.getProjectManager
import app.onboarding.loginFlow
import app.onboarding.realityScanApp
import com.evrivel.realityscan.api.ValidateLoginResult
import com.evrivel.realityscan.databinding.ActivityOnboardingBinding
import com.evrivel.realityscan.databinding.ItemOnboard8LoginBinding
import com.evrivel.realityscan.util.analytics.AEvent
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.launch

/**
 * The onboarding pages, ending in the sign-in page. Sign-in goes through the browser, which comes back with
 * eos.<client>://login/auth?code=... Started with the extra "OnboardingActivity.isLoggedIn" the pages are shown
 * again to a signed-in user, whose last page only closes them.
 */
class OnboardingActivity : ActivityHost() {
    lateinit var binding: ActivityOnboardingBinding
        private set

    val api: Api get() = getApi()

    val analytics get() = getAnalytics()

    /** The environment the sign-in button signs in to; the sign-in page sets it from the stored choice. */
    var isDevelopmentEnvironment = false

    fun getRealityScanApp(): RealityScanApp = realityScanApp

    fun isSignedIn(): Boolean = intent.getBooleanExtra("OnboardingActivity.isLoggedIn", false)

    /** The pages are seen again, from the project list. */
    fun isRevisit(): Boolean = isSignedIn()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.viewPager.adapter = OnboardingAdapter(this)
        binding.viewPager.registerOnPageChangeCallback(QuickGuideListener(this))
        if (savedInstanceState == null) onSignInRedirect(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onSignInRedirect(intent)
    }

    /** The browser's redirect after sign-in carries the authorization code. */
    private fun onSignInRedirect(intent: Intent) {
        val uri = intent.data ?: return
        if (uri.host != "login" || uri.path != "/auth") return
        val code = uri.getQueryParameter("code") ?: return
        lifecycleScope.launch { login(this@OnboardingActivity, code) }
    }

    /** Before going on: whether the account has accepted the agreement, and the projects on this device. */
    suspend fun prepareAfterLogin() {
        if (!getPrefs().eulaAccepted) getPrefs().eulaAccepted = api.isEulaAccepted()
        getProjectManager().copyProjects()
    }

    /** Goes on where a signed-in start goes. */
    fun completeOnboarding() {
        startActivities(signedInIntents(this).toTypedArray())
        finish()
    }

    companion object {
        /** The makers of the models on the first and last pages: the app's own placeholder models. */
        val AUTHOR_NAMES = arrayOf("3D Scan", "3D Scan", "3D Scan")
        val AUTHOR_DISPLAY_DURATION = 5.seconds
        val AUTHOR_FADE_DURATION = 800.milliseconds

        /**
         * The sign-in button, after the environment is applied: a client already signed in goes on, any other
         * signs in through the browser.
         */
        @JvmStatic
        suspend fun applyStep(activity: OnboardingActivity, step: ItemOnboard8LoginBinding) {
            if (validateLogin(activity)) {
                proceed(activity)
                return
            }
            activity.analytics.submitEvent(AEvent.SignInAttempt())
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.api.getEpicAuthorizeUrl())))
        }

        /** Whether the client in use is signed in; the progress bar shows while it checks. */
        @JvmStatic
        suspend fun validateLogin(activity: OnboardingActivity): Boolean {
            val progress = activity.binding.progressBar
            progress.visibility = View.VISIBLE
            try {
                return when (activity.api.validateLogin(false)) {
                    ValidateLoginResult.LoggedIn, ValidateLoginResult.LoggedInAfterTokenRefresh,
                    ValidateLoginResult.RefreshNetworkError -> true
                    ValidateLoginResult.LoggedOut, ValidateLoginResult.UpdateRequired -> false
                }
            } finally {
                progress.visibility = View.GONE
            }
        }

        /** Signs in with the authorization code of the browser's redirect. */
        @JvmStatic
        suspend fun login(activity: OnboardingActivity, token: String) = activity.loginFlow(token)

        @JvmStatic
        suspend fun proceed(activity: OnboardingActivity) {
            activity.prepareAfterLogin()
            activity.completeOnboarding()
        }
    }
}
