/*
 * Runs one of the project-detail actions chosen by the action code when invoked as a no-argument
 * function. activity is lateinit and must be assigned before invoke. Code 0 toggles and saves the
 * grid setting, and 1 calls closeCrop(false). Code 2 and every other value launch a reset
 * coroutine and may log an analytics event.
 */
package app.scan.ui

import androidx.lifecycle.lifecycleScope
import app.onboarding.getAnalytics
import app.onboarding.getPrefs
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.util.Prefs
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import kotlinx.coroutines.launch

class ProjectDetailAction(val action: Int) : Function0<Unit> {
    lateinit var activity: ProjectDetailActivity

    override fun invoke() {
        when (action) {
            0 -> {
                val state = activity.state
                state.renderGrid = !state.renderGrid
                val prefs: Prefs = activity.getPrefs()
                // Reading the toggled value back keeps the saved preference equal to the state.
                prefs.showGridLines = activity.state.renderGrid
            }

            1 -> activity.closeCrop(false)

            2 -> {
                val activity = this.activity
                activity.lifecycleScope.launch {
                    activity.resetAll()
                }
                // The event is submitted right after launch, without waiting for resetAll to
                // finish.
                activity.getAnalytics().submitEvent(
                    AEvent.ViewAreaAction(AParam.ViewAction.ResetAll, AParam.ScreenName.Crop)
                )
            }

            else -> {
                val activity = this.activity
                activity.lifecycleScope.launch {
                    activity.resetView()
                }
                // Any code other than 0, 1 or 2 lands here. The event is logged only while
                // fixedOrthoView is set, read without waiting for resetView.
                if (activity.rendering.fixedOrthoView != null) {
                    activity.getAnalytics().submitEvent(
                        AEvent.ViewAreaAction(AParam.ViewAction.ResetView, AParam.ScreenName.Crop)
                    )
                }
            }
        }
    }
}
