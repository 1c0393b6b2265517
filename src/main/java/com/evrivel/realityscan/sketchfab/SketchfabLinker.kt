package com.evrivel.realityscan.sketchfab

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.onboarding.getApi
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.project.ProjectShareActivity
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Makes sure the account is linked to the model-hosting site before [onLinked] runs: when it is not, the user is
 * asked to continue in the browser ([SketchfabActivity]) and the code that comes back links it. The same role stands
 * as kind 2 of app.camera2.MultiRoleHolder (callers name it MultiRoleHolder(activity, onLinked)).
 */
class SketchfabLinker(val activity: ProjectShareActivity, private val onLinked: (Bundle?) -> Unit) {
    /** Shown with true while the link is checked or made, with false when that ends. */
    var extraAction: ((Any?) -> Unit)? = null

    private val launcher = activity.registerForActivityResult(SketchfabLinkContract(), ResultDispatcher(0, this)::onActivityResult)

    /**
     * Links the Sketchfab account, asking the user to continue in the browser when it is not
     * linked yet.
     */
    suspend fun shareToSketchfab() {
        val api = activity.getApi()
        extraAction?.invoke(true)
        // The link callback always receives a null bundle on this path.
        val bundle: Bundle? = null
        try {
            val linked: Boolean
            try {
                linked = api.testSketchfabLink()
            } catch (e: ApiException) {
                extraAction?.invoke(false)
                Toast.makeText(activity, R.string.general_error_sketchfab, Toast.LENGTH_LONG).show()
                return
            }
            if (linked) {
                extraAction?.invoke(false)
                onLinked.invoke(bundle)
                return
            }
            suspendCancellableCoroutine { continuation ->
                val dialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.sketchfab_createDialog_title)
                    .setMessage(R.string.sketchfab_createDialog_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_continue) { _, which -> continuation.resume(which) }
                    .show()
                continuation.invokeOnCancellation { dialog.dismiss() }
            }
            launcher.launch(SketchfabLinkRequest(bundle))
        } catch (e: CancellationException) {
            extraAction?.invoke(false)
            // Rethrows only when this coroutine itself is cancelled; a CancellationException from
            // elsewhere is absorbed after the progress indicator is hidden.
            coroutineContext.ensureActive()
        }
    }

    /** The browser came back with a code: the account is linked with it, then [onLinked] gets the request's extras. */
    suspend fun invoke(output: SketchfabOutput) {
        try {
            activity.getApi().linkSketchfab(output.token)
        } catch (e: ApiException) {
            Log.e("SketchfabLinker", "Failed to link the Sketchfab account", e)
            extraAction?.invoke(false)
            Toast.makeText(activity, R.string.general_error_sketchfab, Toast.LENGTH_LONG).show()
            return
        }
        extraAction?.invoke(false)
        onLinked.invoke(output.params)
    }
}
