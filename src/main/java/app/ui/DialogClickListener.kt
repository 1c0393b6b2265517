/*
 * Routes clicks from several app dialogs to one action, chosen by the code given at construction
 * and dispatched in onClick. Each branch casts target to the activity type it needs, so a code
 * paired with the wrong object throws a ClassCastException at click time. The ScanProActivity
 * constructor always stores code 6, which lands in the else branch that sends the install intent.
 * Codes 0 to 5 come in through the Activity constructor.
 */
package app.ui

import android.app.Activity
import android.app.ActivityOptions
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.async.CoroutineBuilders
import app.camera5.InstallIntentHolder
import app.onboarding.getAnalytics
import app.project.ui.deleteSelectedCaptures
import app.project.ui.deleteShownCapture
import com.evrivel.realityscan.MainActivity
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.CaptureDetailActivity
import com.evrivel.realityscan.project.CaptureListActivity
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.ProjectProcessActivity
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2

/**
 * Dialog click listener that performs one of several actions, selected by [action].
 * [target] is either an [Activity] or an [InstallIntentHolder]
 */
class DialogClickListener private constructor(target: Any, private val action: Int) : DialogInterface.OnClickListener {

	private val target: Any

	constructor(activity: Activity, action: Int) : this(activity as Any, action)
	constructor(activity: ScanProActivity, target: InstallIntentHolder) : this(target as Any, 6)

	init {
		this.target = target
	}

	override fun onClick(di: DialogInterface?, i: Int) {
		val t = target
		when (action) {
			0 -> {
				// navigate to Onboarding screen
				val activity = t as Activity
				val opts = ActivityOptions.makeCustomAnimation(
					activity,
					android.R.anim.fade_in,
					android.R.anim.fade_out,
				).toBundle()
				// Clearing the task while starting a new one removes every screen on the back
				// stack, so onboarding becomes the only screen; finish then ends this activity as
				// well.
				val intent = Intent(activity, OnboardingActivity::class.java)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
				activity.startActivity(intent, opts)
				activity.finish()
			}

			1 -> {
				// go to Google Play to update
				val activity = t as MainActivity
				// Launch errors, such as no app handling market links, are caught and ignored, so
				// this click does not crash the app.
				try {
					activity.startActivity(
						Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
					)
				} catch (e: Throwable) {
					/* no-op */
				}
			}

			2 -> {
				// delete capture (body in app/project/ui/CaptureTasks.kt)
				(t as CaptureDetailActivity).deleteShownCapture()
			}

			3 -> {
				// delete captures (body in app/project/ui/CaptureTasks.kt)
				(t as CaptureListActivity).deleteSelectedCaptures()
			}

			4 -> {
				// navigate to update webpage
				val activity = t as ProjectListActivity
				g0_2.c(
					activity.binding.root,
					Uri.parse(
						"https://forums.vendor.example/release-notes/latest"
					)
				)
				// Records the same link in analytics, labelled with the release-notes button text
				// and the project browser screen.
				getAnalytics(activity).submitEvent(
					AEvent.InvokeExternalLink(
						activity.getString(R.string.projectList_update_viewReleaseNotes),
						"https://forums.vendor.example/release-notes/latest",
						AParam.ScreenName.ProjectBrowser,
					)
				)
			}

			5 -> {
				// close processing screen
				val activity = t as ProjectProcessActivity
				// The caller receives result code 2 through its activity result before this screen
				// closes.
				activity.setResult(2)
				activity.finish()
			}

			else -> {
				// start the ML masking module installation
				val holder = t as InstallIntentHolder
				// A failed send is logged rather than rethrown, so the click does not crash the
				// app.
				kotlin.runCatching {
					holder.installIntent.send()
				}.exceptionOrNull()?.let { throwable ->
					Log.e("ScanProActivity", "Failed to start masking module installation", throwable)
				}
			}
		}
	}
}
