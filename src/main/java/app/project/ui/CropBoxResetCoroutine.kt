/*
 * Runs ProjectDetailTask with 4 on the render context and submits a CropboxModeLeave event built
 * from the box it returns.
 */
package app.project.ui

import app.onboarding.getAnalytics
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam

internal class CropBoxResetCoroutine(private val activity: ProjectDetailActivity) {

    suspend operator fun invoke() {
        // Here this is the returned box; the changed flag is true when it differs from the stored
        // box, null included.
        activity.renderContext.executeWithJob { ProjectDetailTask(activity, 4).run() as BoundingBox? }.apply {
            activity.getAnalytics().submitEvent(
                AEvent.CropboxModeLeave(
                    false,
                    this != activity.localProject?.boundingBox,
                    AParam.ScreenName.ProjectDetail,
                    false
                )
            )
        }
    }

}
