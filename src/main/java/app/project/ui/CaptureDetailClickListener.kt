/*
 * Click handler for the capture detail screen; the constructor index picks exporting the shown
 * capture, toggling mask display, or confirming its deletion.
 */
package app.project.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.onboarding.getPrefs
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.CaptureDetailActivity
import com.evrivel.realityscan.view.SnackbarView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

class CaptureDetailClickListener(
  private val activity: CaptureDetailActivity,
  private val action: Int,
) : View.OnClickListener {

  override fun onClick(view: View?) {
    when (action) {
      0 -> {
        // Does nothing while no project is loaded; the export suspends, so it runs in the
        // activity's lifecycle scope and is cancelled with it.
        activity.project?.let {project ->
          activity.lifecycleScope.launch { activity.exportShownCapture(project) }
        }
      }
      1 -> {
        // The button's selected state is the single source: it is flipped first, then persisted
        // and read back for the adapter and the snackbar.
        with (activity.binding.buttonMenuMask) {isSelected = !isSelected}
        activity.getPrefs().galleryShowMasks = activity.binding.buttonMenuMask.isSelected
        val adapter = activity.adapter
        val selected = activity.binding.buttonMenuMask.isSelected
        // The full rebind runs only when the adapter's flag differs from the new state.
        if (selected != adapter.transformsEnabled) {
          adapter.transformsEnabled = selected
          adapter.notifyDataSetChanged()
        }
        SnackbarView.showMessage(
            activity.binding.snackbarStatusMessage,
            activity.getString(if (activity.binding.buttonMenuMask.isSelected) R.string.captureList_menu_masking_on else R.string.captureList_menu_masking_off)
        )
      }
      else -> {
        val builder = MaterialAlertDialogBuilder(activity)
        builder.setTitle(activity.resources.getQuantityString(R.plurals.captureList_deleteImageTitle, 1))
        builder.setMessage(activity.resources.getQuantityString(R.plurals.captureList_deleteImageMessage, 1))
        // Deletion runs only from the positive button; cancel just dismisses the dialog.
        builder.setPositiveButton(R.string.general_delete) { _, _ -> activity.deleteShownCapture() }
        builder.setNegativeButton(R.string.general_cancel, null)
        builder.show()
      }
    }
  }
}
