package app.project.ui

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import app.onboarding.getAnalytics
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.shareProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import kotlinx.coroutines.launch

class ProjectActions(private val activity: ProjectListActivity,
                     private val project: LocalProject,
                     private val mode: Int): () -> Any {
    /**
     * The return type is Any, so each branch yields whatever its last expression gives. Mode 0
     * opens the share form and mode 1 starts the update; every other mode takes the last branch.
     */
    override fun invoke(): Any =
        when (mode) {
            0 -> {
                activity.filePickerLauncher.launch(ProjectInput2(1, project.id, activity.getString(R.string.projectList_title)))
            }
            1 -> {
                // The model on the hosting site gets the new model file (the share worker updates
                // the model of the export link).
                activity.lifecycleScope.launch {
                    LocalProject.DEFAULT_HELPER.shareProject(activity, project, AParam.ScreenName.ProjectBrowser)
                }
            }
            else -> {
                val root = activity.binding.root
                // With no export link there is nothing to open, so this returns early and no
                // analytics event is sent.
                val uri = project.exportLink?.let { Uri.parse(it) } ?: return Unit
                g0_2.c(root, uri)
                // The project id goes into the event only for synced projects; otherwise null is
                // sent.
                activity.getAnalytics().submitEvent(AEvent.ViewOnSketchfab(if (project.synced) project.id else null,
                    AParam.ScreenName.ProjectBrowser))
            }
        }
}
