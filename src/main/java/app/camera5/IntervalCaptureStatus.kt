/*
 * Picks the status text for automatic capture. When the view model reports timed capture, it maps
 * the auto-capture state to an interval-capture string; otherwise it defers to the base status
 * logic. It also adds two more ids to the base id list.
 */
package app.camera5

import app.scan.ActiveState
import app.scan.AutoCaptureStatus
import app.scan.CaptureViewModel
import app.scan.NotInitializedState
import app.scan.OffState
import app.scan.RunningState
import app.scan.ScanBaseActivity
import com.evrivel.realityscan.R

class IntervalCaptureStatus(scanBaseActivity: ScanBaseActivity, captureViewModel: CaptureViewModel) : AutoCaptureStatus(scanBaseActivity, captureViewModel) {
  override fun getAutoCaptureStringRes(state: CaptureViewModel): Int {
    // This is a smart cast, so a view model that is not CaptureControls throws ClassCastException
    // here.
    state as CaptureControls
    return if (state.isTimedCaptureActive()) {
      when(state.autoCapture) {
        // Not started, ready (Active) and stopped (Off) all show the same ready text. Only a running interval gets the
        // active text.
        NotInitializedState,
        ActiveState,
        OffState ->
          R.string.scan_status_intervalCapture_ready

        is RunningState -> R.string.scan_status_intervalCapture_active
        else -> R.string.scan_status_intervalCapture_ready
      }
    } else {
      super.getAutoCaptureStringRes(state)
    }
  }

  /**
   * distinct keeps only first occurrences, so an id already present in payload is not repeated.
   */
  override fun getIds(): IntArray = intArrayOf(*payload, 205, 22).distinct().toIntArray()
}
