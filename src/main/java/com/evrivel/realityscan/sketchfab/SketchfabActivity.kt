/*
 * Handles the Sketchfab sign-in round trip. On first creation the activity opens the authorize URL
 * in a Custom Tab. The redirect comes back as a VIEW intent, at launch or through onNewIntent, and
 * handleSignInIntent processes it.
 */
package com.evrivel.realityscan.sketchfab

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import app.core2.ActivityHost
import app.onboarding.getAnalytics
import app.onboarding.getApi
import com.evrivel.realityscan.R
import com.evrivel.realityscan.util.analytics.AEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SketchfabActivity : ActivityHost() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Skipped on recreation so the browser is not reopened; a launch that already carries the
		// redirect is handled without opening it.
		if (savedInstanceState == null) {
			val intent = intent
			if (!handleSignInIntent(intent)) {
				try {
					val builder = CustomTabsIntent.Builder()
					// Sets the alpha byte to 0xFF so the toolbar colour is opaque.
					val color = (0xFF shl 24) or getColor(R.color.window_bg)
					builder.setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(color).build())

					val customTabsIntent = builder.build()
					val uri = Uri.parse(getApi().getSketchfabAuthorizeUrl())
					val browserIntent = customTabsIntent.intent
					browserIntent.data = uri
					startActivity(browserIntent, customTabsIntent.startAnimationBundle)
				} catch (e: ActivityNotFoundException) {
					Toast.makeText(this, R.string.sketchfab_error_noBrowser, Toast.LENGTH_LONG)
						.show()
					finish()
				}
			}
		}
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		handleSignInIntent(intent)
	}

	fun handleSignInIntent(intent: Intent): Boolean {
		val data = intent.data
		if (intent.action == Intent.ACTION_VIEW && data != null) {
			val scheme = data.scheme
			if (scheme != null && scheme.startsWith("eos.") && data.host == "sketchfab" && data.path == "/auth") {
				val error = data.getQueryParameter("error")
				val code = data.getQueryParameter("code")
				val cancelled = error == "cancelled"
				if (cancelled) {
					finish()
					return true
				} else if (code != null) {
					getAnalytics().submitEvent(AEvent.SketchfabSignIn())
					// getIntent() still holds the launch intent even inside onNewIntent, so the
					// caller gets its original extras back beside the code.
					setResult(
						RESULT_OK,
						Intent().putExtras(getIntent().extras ?: Bundle()).putExtra(EXTRA_TOKEN, code)
					)
					finish()
					return true
				} else {
					// Neither cancelled nor carrying a code: the request is logged and reported
					// and true is returned, but the activity stays open.
					val exception = Exception("Unhandled Sketchfab sign-in request $data")
					FirebaseCrashlytics.getInstance().recordException(exception)
					Log.e(TAG, exception.message!!)
					return true
				}
			}
		}
		return false
	}

	companion object {
		private const val TAG = "SketchfabActivity"

		const val EXTRA_TOKEN = "SketchfabActivity.token"
	}
}
