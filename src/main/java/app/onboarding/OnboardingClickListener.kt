/*
 * Serves two onboarding buttons, told apart by mode. Mode 0 opens the community tag page and logs
 * two analytics events. Mode 1 switches the app to the API for the chosen environment, then runs
 * OnboardingActivity.applyStep in the activity's lifecycle scope.
 */
package app.onboarding

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.databinding.ItemOnboard8LoginBinding
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import kotlinx.coroutines.launch

/**
 * Click listener for the onboarding buttons.
 * Either opens the Sketchfab community link, or applies the selected
 * API environment and continues in the activity's lifecycle scope.
 */
class OnboardingClickListener(
    val holder: ItemOnboard8LoginBinding,
    val activity: OnboardingActivity
) : View.OnClickListener {

    var mode: Int = 0
        private set

    /**
     * Swapping the argument order relative to the primary constructor selects mode 1; the primary
     * constructor leaves mode at 0.
     */
    constructor(
        activity: OnboardingActivity,
        holder: ItemOnboard8LoginBinding
    ) : this(holder, activity) {
        mode = 1
    }

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                g0_2.c(
                    (holder.buttonDiscover as Button),
                    Uri.parse("https://sketchfab.com/tags/realityscan-mobile")
                )

                activity.getAnalytics().submitEvent(AEvent.ExploreCommunity())

                // The link event carries the button's current label and the same URL as the one
                // opened.
                activity.getAnalytics().submitEvent(
                    AEvent.InvokeExternalLink(
                        (holder.buttonDiscover as Button).text.toString(),
                        "https://sketchfab.com/tags/realityscan-mobile",
                        AParam.ScreenName.Onboarding
                    )
                )
            }
            else -> {
                // While the progress bar is visible, taps are ignored, so a step that is already
                // running is not started twice.
                if ((activity.binding.progressBar as ProgressBar).visibility == View.VISIBLE) return
                val app = activity.getRealityScanApp()
                val newApi = UcsApi(!activity.isDevelopmentEnvironment)
                // The preference is written before app.api is replaced and its state loaded, so
                // the stored class name matches the new instance.
                app.prefs.apiClass = newApi.toString()
                app.api = newApi
                newApi.loadState(app)
                activity.lifecycleScope.launch { OnboardingActivity.applyStep(activity, holder) }
            }
        }
    }
}
