/*
 * Handles a dialog press according to kind. Kind 0 deletes projects. Any other kind starts a scan
 * of the projects' positions in visibleProjects, with the flag false for kind 1 and true for every
 * other value.
 */
package app.project.ui

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.LocalProject
import app.ui.isIdle
import kotlinx.coroutines.launch

/** Dialog click listener that either deletes the given projects or hands them to [ProjectListActivity.startScan]. */
class ProjectDeleteListener(private val activity: ProjectListActivity,private val projects: List<LocalProject>,private val kind: Int): DialogInterface.OnClickListener {

    /**
     * The pressed button (which) is never read. Only kind chooses the action.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
                when (kind) {
            0 -> {
                val list = projects.toMutableList()
                // Only idle projects are deleted. Busy ones stay in every list.
                list.removeAll { !it.isIdle }
                activity.projects.removeAll(list)
                activity.visibleProjects.removeAll(list)
                // The adapter is refilled before the flags are set, so showingZeroProjects reads
                // the shortened items.
                activity.adapter.setItems(activity.visibleProjects)
                activity.adapter.notifyDataSetChanged()
                activity.state.showingZeroProjects = activity.adapter.items.isEmpty()
                activity.state.selecting = false

                // The lists change at once, and the deletion runs later in the lifecycle scope.
                activity.lifecycleScope.launch { activity.deleteProjects(list) }
            }
            1 -> {
                // A project missing from visibleProjects maps to index -1.
                activity.startScan(projects.map { activity.visibleProjects.indexOf(it) }, false)
            }
            else -> {
                activity.startScan(projects.map { activity.visibleProjects.indexOf(it) }, true)
            }
        }
    }
}
