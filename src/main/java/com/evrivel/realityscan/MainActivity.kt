package com.evrivel.realityscan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import app.core2.ActivityHost
import app.onboarding.getPrefs
import app.onboarding.mainActivityLaunchCoroutine
import app.predraw.SplashScreenHost
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The screens a signed-in user goes on to: the agreement until it is accepted, then the project list. */
internal fun signedInIntents(context: Context): List<Intent> =
    if (context.getPrefs().eulaAccepted) listOf(Intent().setClassName(context, PROJECT_LIST))
    else listOf(Intent(context, EulaActivity::class.java))

/**
 * The launcher: shows the splash while it checks the login, then opens onboarding (signed out) or goes on
 * ([launchIntents]), or shows the update-required dialog.
 */
class MainActivity : ActivityHost() {
    /** Set when the main layout replaces the splash, which keeps the first frames back until then. */
    var contentReady = false

    var appUpdateDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashScreenHost(this).apply {
            initSplash()
            setKeepOnScreenCondition { !contentReady }
        }
        lifecycleScope.launch { showMainLayout() }
        lifecycleScope.launch { runStartup(this@MainActivity) }
    }

    fun launchIntents(): List<Intent> = signedInIntents(this)

    /** After a short wait, the main layout replaces the splash (the start-up is taking long). */
    private suspend fun showMainLayout() {
        delay(3.toDuration(DurationUnit.SECONDS))
        contentReady = true
        // With a null parent and attachToRoot false, the inflated root is returned as is. The
        // cast below throws if the layout's root is not a FrameLayout.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
            ?: throw NullPointerException("rootView")
        setContentView(view as FrameLayout)
    }

    companion object {
        @JvmStatic
        suspend fun runStartup(activity: MainActivity) = activity.mainActivityLaunchCoroutine()
    }
}
