/*
 * Handles results returned to the project list; kind picks which launch the result belongs to: 0
 * is the detail screen, 1 is an export destination and any other value is the processing screen.
 * The item is cast to that launch's output type, so a kind paired with the wrong result fails with
 * a cast exception. Only a deletion, a chosen export location and a started processing act; the
 * other outcomes are ignored.
 */
package app.project.ui

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.onboarding.getAnalytics
import app.onboarding.getPrefs
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailContract
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.ProjectProcessContract
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import kotlinx.coroutines.launch

class ProjectResultCallback(
    private val activity: ProjectListActivity,
    private val kind: Int
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(item: Any?) {
        when (this.kind) {
            0 -> {
                val result = item as ProjectDetailContract.Output

                when (result) {
                    ProjectDetailContract.Output.Shared -> {
                    }

                    ProjectDetailContract.Output.None -> {
                    }

                    ProjectDetailContract.Output.Deleted -> {
                        // The detail screen took the project from the store: the list is read again.
                        activity.lifecycleScope.launch { activity.loadProjects() }
                        val root = activity.binding.root
                        // The confirmation is built on the root view and anchored to the add
                        // button, so it is shown above that button.
                        val snackbar = d1_2.c(root)
                        val bottomSheet = activity.binding
                        snackbar.setAnchorView(bottomSheet.addFab)
                        snackbar.setMessage(
                            activity.getResources().getQuantityString(
                                R.plurals.projectList_deleteProjectConfirm,
                                1
                            )
                        )
                        snackbar.show()
                    }
                }
            }

            1 -> {
                val uri = item as Uri?
                val projectName = activity.pendingProjectName

                // A null uri or a missing pending name does nothing, and the pending name stays as
                // it was.
                if (uri != null && projectName != null) {
                    // The name is cleared before the export starts, so a later result cannot
                    // export the same project again.
                    activity.pendingProjectName = null
                    activity.lifecycleScope.launch {
                        LocalProject.DEFAULT_HELPER.exportProject(activity, projectName, uri)
                    }
                }
            }

            else -> {
                val result = item as ProjectProcessContract.Output

                when (result) {

                    ProjectProcessContract.Output.None -> {
                    }

                    ProjectProcessContract.Output.Processed -> {
                        activity.showProcessingStarted()
                        val prefs = activity.getPrefs()
                        // The counter grows by one per processing result, however many projects
                        // were selected.
                        prefs.exportsSent = prefs.exportsSent + 1

                        // The selected count is read before selection mode is switched off.
                        activity.getAnalytics().submitEvent(
                            AEvent.BatchProjectProcess(
                                activity.state.selectedCount
                            )
                        )
                        activity.state.selecting = false
                    }

                    ProjectProcessContract.Output.ProcessLater -> {
                    }
                }
            }
        }
    }
}
