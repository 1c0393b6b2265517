/*
 * Removes a project from the detail screen, records the deletion and closes the activity with
 * result code 2. A project that is not idle is left alone and the screen stays open.
 */
package app.project.ui

import app.onboarding.getAnalytics
import app.onboarding.getProjectManager
import app.ui.isIdle
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.analytics.AEvent

internal class DeleteProjectCoroutine(
    private val project: LocalProject,
    private val activity: ProjectDetailActivity,
) {
    suspend operator fun invoke() {
        if (!project.isIdle) {
            return
        }

        activity.getProjectManager().removeProject(project)
        // Only a synced project sends its id; a local-only one is reported with null.
        activity.getAnalytics().submitEvent(AEvent.DeleteProject(if (project.synced) project.id else null))

        activity.setResult(2)
        activity.finish()
    }
}
