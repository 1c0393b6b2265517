package app.project.ui

import androidx.activity.result.ActivityResultCallback
import com.evrivel.realityscan.project.ProjectShareActivity
import com.evrivel.realityscan.scan.ScanBaseActivity

class ActivityResultCheck(private val type: Int) : ActivityResultCallback<Any?> {

  /**
   * Every outcome is ignored. The casts and exhaustive whens fail only when a result of the wrong
   * type arrives.
   */
  override fun onActivityResult(result: Any?) {
    when (type) {
      0 -> {
        when (result as ScanBaseActivity.Output) {
          ScanBaseActivity.Output.Processed -> Unit
          ScanBaseActivity.Output.DraftSaved -> Unit
          ScanBaseActivity.Output.None -> Unit
        }
      }
      else -> {
        when (result as ProjectShareActivity.Output) {
          ProjectShareActivity.Output.Shared -> Unit
          ProjectShareActivity.Output.None -> Unit
        }
      }
    }
  }
}
