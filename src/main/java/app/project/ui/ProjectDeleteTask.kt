/*
 * Removes projects from the workspace, logs one analytics event sized to the batch, and shows a
 * plural confirmation message anchored to the add button.
 */
package app.project.ui

import app.onboarding.getAnalytics
import app.onboarding.getProjectManager
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2

/**
 * Deletes the given projects and shows a confirmation snackbar
 */
suspend fun ProjectListActivity.deleteProjects(projects: List<LocalProject>) {
    // Remove projects from workspace
    for (project in projects) {
        // The listener is detached before removal, so this screen stays unsubscribed from deleted
        // projects.
        project.removeListener(projectListener)
        getProjectManager().removeProject(project)
    }

    // analytics
    if (projects.size > 1) {
        getAnalytics().submitEvent(AEvent.BatchProjectDelete(projects.size))
    } else if (projects.size == 1) {
        val project = projects[0]
        // A single delete reports the id only for a synced project, otherwise null. An empty list
        // logs nothing but still shows the message.
        getAnalytics().submitEvent(AEvent.DeleteProject(if (project.synced) project.id else null))
    }

    // Show snackbar
    d1_2.c(binding.root).apply {
        anchorView = binding.addFab
        // The plural form is picked by count. For example, 3 projects selects the form for 3.
        setMessage(resources.getQuantityString(
            R.plurals.projectList_deleteProjectConfirm,
            projects.size
        ))
        show()
    }
}
