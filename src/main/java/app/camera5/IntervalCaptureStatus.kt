package app.camera5

import app.scan.CaptureViewModel
import app.scan.IdleState
import app.scan.ReadyState
import app.scan.RunningState
import app.scan.ScanBaseActivity
import app.scan.StoppedState
import app.scan.ui.ServiceDispatcher
import com.evrivel.realityscan.R

class IntervalCaptureStatus(scanBaseActivity: ScanBaseActivity, captureViewModel: CaptureViewModel) : ServiceDispatcher(scanBaseActivity, captureViewModel) {
  override fun getAutoCaptureStringRes(state: CaptureViewModel): Int {
    // Throws ClassCastException unless the view model also implements CaptureControls.
    state as CaptureControls
    return if (state.isTimedCaptureActive()) {
      when(state.getIntervalCaptureState()) {
        // Idle, ready and stopped all show the same ready text. Only a running interval gets the
        // active text.
        IdleState,
        ReadyState,
        StoppedState ->
          R.string.scan_status_intervalCapture_ready

        is RunningState -> R.string.scan_status_intervalCapture_active
      }
    } else {
      super.getAutoCaptureStringRes(state)
    }
  }

  /**
   * Adds 205 and 22 to the payload ids. distinct() drops repeats and keeps first-occurrence order.
   */
  override fun getIds(): IntArray = intArrayOf(*payload, 205, 22).distinct().toIntArray()
}
