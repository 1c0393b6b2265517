/*
 * Activity result callback whose constructor index picks which output type the result must be,
 * then ignores it.
 */
package app.project.ui

import androidx.activity.result.ActivityResultCallback
import com.evrivel.realityscan.project.ProjectShareContract
import app.scan.ScanBaseActivity.Output

class ActivityResultCheck(private val type: Int) : ActivityResultCallback<Any?> {

  override fun onActivityResult(result: Any?) {
    when (type) {
      0 -> {
        // All cases are no-ops; only the cast acts, throwing on a null or mismatched result.
        when (result as Output) {
          Output.Processed -> Unit
          Output.DraftSaved -> Unit
          Output.None -> Unit
        }
      }
      else -> {
        when (result as ProjectShareContract.Output) {
          ProjectShareContract.Output.Shared -> Unit
          ProjectShareContract.Output.None -> Unit
        }
      }
    }
  }
}
