/*
 * Handles taps on capture tiles and project cards. While the screen's state is selecting, both
 * toggle the tapped position and read the selected count back from the adapter. Otherwise a
 * capture opens CaptureDetailActivity, with a shared-element transition when its tile's holder is
 * laid out, and a project goes to pickLauncher.
 */
package app.ui2

import android.app.ActivityOptions
import android.content.Intent
import android.util.Pair
import android.view.View
import app.project.ui.ProjectInput
import com.evrivel.realityscan.databinding.ItemCaptureTileBinding
import com.evrivel.realityscan.project.CaptureDetailActivity
import com.evrivel.realityscan.project.CaptureListActivity
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.ItemViewHolder

/** ActionDispatcher kind 4: a tap on a capture tile toggles it while selecting, else opens it in the pager. */
fun openCapture(activity: CaptureListActivity, item: Capture, position: Int) {
    if (activity.state.selecting) {
        activity.adapter.toggleSelection(position)
        // The count is read back after the toggle, so it matches the adapter whether the tap
        // selected or unselected.
        activity.state.selectedCount = activity.adapter.selectedCount()
    } else {
        // With no project loaded, the tap does nothing.
        val project: LocalProject = activity.project ?: return
        // Reversed order mirrors the position: of 10 captures, position 2 becomes 10 - 1 - 2 = 7.
        val actualPosition = if (activity.adapter.reversed) activity.captures.size - 1 - position else position
        // This is null when that position isn't laid out; options then stay null and the activity
        // starts without the transition.
        val holder = activity.binding.captureList.findViewHolderForAdapterPosition(actualPosition)
        val options = (holder as? ItemViewHolder)?.let {
            ActivityOptions.makeSceneTransitionAnimation(activity,
                Pair<View, String>((it.binding as ItemCaptureTileBinding).imageViewCapture, "image_$actualPosition")
            )
        }
        // The unmirrored position goes with the reversed flag; prevent_sleep is true only for
        // CaptureListActivityT.
        val intent = Intent(activity, CaptureDetailActivity::class.java)
            .putExtra("CaptureDetailActivity.position", position)
            .putExtra("CaptureDetailActivity.reversed", activity.adapter.reversed)
            .putExtra("CaptureDetailActivity.allow_delete", activity.state.allowDelete)
            .putExtra("CaptureDetailActivity.project_id", project.id)
            .putExtra("CaptureDetailActivity.prevent_sleep", activity is CaptureListActivity.CaptureListActivityT)
        activity.startActivity(intent, options?.toBundle())
    }
}

/** ActionDispatcher kind 6: a tap on a project card toggles it while selecting, else opens the project. */
fun openProject(activity: ProjectListActivity, project: LocalProject, position: Int) {
    if (activity.state.selecting) {
        activity.adapter.toggleSelection(position)
        activity.state.selectedCount = activity.adapter.selectedCount()
    } else {
        val captureId = project.id
        activity.pickLauncher.launch(
            ProjectInput(captureId)
        )
    }
}
