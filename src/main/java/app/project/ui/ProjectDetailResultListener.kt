package app.project.ui

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.action.ActivityAction
import app.onboarding.getPrefs
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.ProjectProcessActivity
import com.evrivel.realityscan.project.ProjectShareActivity
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProjectDetailResultListener(
  private val activity: ProjectDetailActivity,
  private val type: Int,
) : ActivityResultCallback<Any?> {

  /**
   * Each type expects a different result class, so a registration with the wrong type fails the
   * cast.
   */
  override fun onActivityResult(result: Any?) {
    when (type) {
      0 -> {
        // The cast only checks the type. The Boolean's value does not change what is launched.
        result as Boolean
        activity.lifecycleScope.launch(
            block = androidx.lifecycle.p0_2(activity, null, 25) as suspend CoroutineScope.() -> Unit
        )
      }
      1 -> {
        when (result as ProjectShareActivity.Output) {
          ProjectShareActivity.Output.Shared -> {
            // A completed share closes this screen with result code 1.
            activity.setResult(1)
            activity.finish()
          }
          ProjectShareActivity.Output.None -> Unit
        }
      }
      else -> {
        when (result as ProjectProcessActivity.Output) {
          ProjectProcessActivity.Output.Processed -> {
            // The message is anchored to the selected panel, and the export counter is incremented
            // before the follow-up action runs.
            val snackbar = d1_2.c(activity.binding.root)
            snackbar.setAnchorView(activity.panelSwitcher.selectedPanel)
            snackbar.setMessage(R.string.general_info_processingStarted)
            snackbar.show()
            activity.getPrefs().exportsSent++
            ActivityAction(9, false).run(activity)
          }
          ProjectProcessActivity.Output.ProcessLater -> Unit
          ProjectProcessActivity.Output.None -> Unit
        }
      }
    }
  }
}
