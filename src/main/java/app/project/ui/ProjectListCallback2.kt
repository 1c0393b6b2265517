/*
 * Switches on an integer to update a project list activity. Action 0 fits the list's bottom
 * padding to selection mode and syncs the adapter's selection flag and count. Action 1 counts
 * selected projects that are cancellable or idle. Action 2 refreshes the adapter. Action 3 may
 * start an hourly sync and shows or clears an offline warning. Any other value finishes the
 * activity. It keeps no state of its own and acts on the activity's current binding, adapter and
 * state on each call.
 */
package app.project.ui

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectListActivity
import app.ui.isCancellable
import app.ui.isIdle
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import kotlinx.coroutines.launch

/** Runs one of the project list screen's actions, chosen by [action]. */
class ProjectListListener(val activity: ProjectListActivity, val action: Int) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> {
                // Remember the list's own bottom padding before it is first changed
                var originalPadding = activity.binding.rvRecyclerview.getTag(R.id.originalPadding) as? Int
                // The tag survives repeated calls, so leaving selection mode restores the
                // first-seen padding rather than a bar height set by an earlier call.
                if (originalPadding == null) {
                    originalPadding = activity.binding.rvRecyclerview.paddingBottom
                    activity.binding.rvRecyclerview.setTag(R.id.originalPadding, originalPadding)
                }
                // In selection mode the list must clear the bottom bar
                val bottomPadding = if (activity.state.selecting) {
                    val bar = activity.binding.selectionTool
                    val params = bar.layoutParams as? ViewGroup.MarginLayoutParams
                    // For example, a 56px bar with a 16px bottom margin gives 72px; layout params
                    // without margins add 0.
                    bar.height + (params?.bottomMargin ?: 0)
                } else {
                    originalPadding
                }
                val recyclerView = activity.binding.rvRecyclerview
                recyclerView.setPaddingRelative(
                    recyclerView.paddingStart,
                    recyclerView.paddingTop,
                    recyclerView.paddingEnd,
                    bottomPadding
                )
                activity.adapter.selectionMode = activity.state.selecting
                // Read back after the mode is set, so the state count matches the adapter.
                activity.state.selectedCount = activity.adapter.selectedCount()
            }
            1 -> {
                // Every selected position must be a valid index into activity.visibleProjects.
                val selected = activity.adapter.selectedPositions().map { activity.visibleProjects[it] }
                activity.state.selectedCountForProcess = selected.count { it.isCancellable }
                // Only idle projects can be deleted.
                activity.state.selectedCountForDelete = selected.count { it.isIdle }
            }
            2 -> activity.refreshAdapter()
            3 -> {
                // Sync at most once an hour while online
                if (activity.connectivityHelper.isConnected() &&
                    System.currentTimeMillis() - activity.lastSyncTime >= 3600000L
                ) {
                    // Launched in the activity's lifecycle scope, so the sync is cancelled with
                    // the activity and this call does not wait for it.
                    activity.lifecycleScope.launch { activity.syncProjects() }
                }
                // Connectivity is read again, so the shown state uses this reading even if it
                // changed since the sync check.
                val isConnected = activity.connectivityHelper.isConnected()
                activity.state.connected = isConnected
                val adapter = activity.adapter
                val offline = !isConnected
                // Rebinds every row only when the offline flag actually flips.
                if (adapter.offline != offline) {
                    adapter.offline = offline
                    adapter.notifyDataSetChanged()
                }
                if (!isConnected) {
                    val snackbar = d1_2.b(
                        activity.binding.root,
                        R.color.general_yellow,
                        R.drawable.ic_exclamation_circle
                    )
                    snackbar.setDuration(-2)
                    snackbar.setAnchorView(activity.binding.addFab)
                    snackbar.setMessage(
                        activity.getString(R.string.projectList_warning_noConnection_title) + "\n" +
                            activity.getString(R.string.projectList_warning_noConnection_message)
                    )
                    snackbar.show()
                    // Kept so a later call made while online can dismiss it.
                    activity.connectionWarning = snackbar
                } else {
                    activity.connectionWarning?.dismiss()
                    activity.connectionWarning = null
                }
            }
            else -> activity.finish()
        }
    }
}
