package app.project.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.core2.AlertParams
import app.decode.AlertDialogBuilder
import app.onboarding.getPrefs
import app.ui.DialogClickListener
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.CaptureDetailActivity
import com.evrivel.realityscan.view.SnackbarView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CaptureDetailClickListener(
  private val activity: CaptureDetailActivity,
  private val action: Int,
) : View.OnClickListener {

  /**
   * Action 0 launches project work in the activity's lifecycle scope, 1 toggles mask display, and
   * anything else asks before deleting the image.
   */
  override fun onClick(view: View?) {
    when (action) {
      0 -> {
        // Does nothing while no project is loaded.
        activity.project?.let {project ->
          activity.lifecycleScope.launch(
              block = androidx.lifecycle.l0_2(activity, project, null, 28) as suspend CoroutineScope.() -> Unit
          )
        }
      }
      1 -> {
        // The button's selected state is the source of truth, and it is then persisted and pushed
        // to the adapter.
        with (activity.binding.buttonMasks) {isSelected = !isSelected}
        activity.getPrefs().galleryShowMasks = activity.binding.buttonMasks.isSelected
        val adapter = activity.adapter
        val selected = activity.binding.buttonMasks.isSelected
        // The whole list is redrawn only when the setting actually changed.
        if (selected != adapter.transformsEnabled) {
          adapter.transformsEnabled = selected
          adapter.notifyDataSetChanged()
        }
        SnackbarView.showMessage(
            activity.binding.snackbarStatusMessage,
            activity.getString(if (activity.binding.buttonMasks.isSelected) R.string.captureList_menu_masking_on else R.string.captureList_menu_masking_off)
        )
      }
      else -> {
        val builder = AlertDialogBuilder(activity)
        val params = builder.params as AlertParams
        params.title = activity.resources.getQuantityString(R.plurals.captureList_deleteImageTitle, 1)
        params.message = activity.resources.getQuantityString(R.plurals.captureList_deleteImageMessage, 1)
        // Only the positive button leads to deletion. Cancel just closes the dialog.
        builder.setPositiveButton(R.string.general_delete, DialogClickListener(activity, 2))
        builder.setNegativeButton(R.string.general_cancel, null)
        builder.show()
      }
    }
  }
}
