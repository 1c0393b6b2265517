/*
 * Activity result callback for the project detail screen; the constructor index picks the expected
 * result type: a Boolean that triggers sharing, a share output that closes the screen, or a
 * process output that announces started processing.
 */
package app.project.ui

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.onboarding.getPrefs
import com.evrivel.realityscan.project.ProjectProcessContract
import com.evrivel.realityscan.project.ProjectShareContract
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProjectDetailResultListener<T>(
  private val activity: ProjectDetailActivity,
  private val type: Int,
) : ActivityResultCallback<T> {

  override fun onActivityResult(result: T) {
    when (type) {
      0 -> {
        // The Boolean's value is not used; the cast only checks its type, and sharing is skipped
        // when no local project is loaded.
        result as Boolean
        activity.lifecycleScope.launch {
            activity.localProject?.let { activity.shareProject(it) }
        }
      }
      1 -> {
        when (result as ProjectShareContract.Output) {
          ProjectShareContract.Output.Shared -> {
            // Sends result code 1 back to the caller before closing.
            activity.setResult(1)
            activity.finish()
          }
          ProjectShareContract.Output.None -> Unit
        }
      }
      else -> {
        when (result as ProjectProcessContract.Output) {
          ProjectProcessContract.Output.Processed -> {
            val snackbar = d1_2.c(activity.binding.root)
            snackbar.setAnchorView(activity.panelSwitcher.selectedPanel)
            snackbar.setMessageRes(R.string.general_info_processingStarted)
            snackbar.show()
            // Each started processing run also increments the stored exportsSent counter.
            activity.getPrefs().exportsSent++
            // The review prompt (ActivityAction kind 9) stands nowhere in the tree; the list leaves it
            // out too.
            // ActivityAction(9, false).run(activity)
          }
          // Deferred or cancelled processing leaves the screen unchanged.
          ProjectProcessContract.Output.ProcessLater -> Unit
          ProjectProcessContract.Output.None -> Unit
        }
      }
    }
  }
}
