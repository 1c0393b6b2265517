/*
 * Signs the user out by clearing stored user preferences, logging out through the API and
 * recording a sign-out analytics event. It then shows a message dialog whose OK button restarts
 * the app at onboarding with the back stack cleared.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import android.util.Log
import androidx.core.content.FileProvider
import app.async.CoroutineBuilders
import app.async.Dispatchers
import app.camera2.MultiRoleHolder
import app.core2.AlertParams
import app.decode.AlertDialogBuilder
import app.onboarding.getAnalytics
import app.onboarding.getApi
import app.onboarding.getPrefs
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.l1_2
import java.io.File
import kotlin.coroutines.coroutineContext

object ImageExporter {
	@JvmStatic
	suspend fun signOut(activity: Activity, messageRes: Int) {
		getPrefs(activity).clearUserPrefs()
		getApi(activity).logout()
		getAnalytics(activity).submitEvent(AEvent.SignOut())
		AlertDialogBuilder(activity).apply {
			setMessage(messageRes)
			(params as AlertParams).cancelable = false
			setPositiveButton(R.string.general_ok, DialogClickListener(activity, 0))
			show()
		}
	}

}
