/*
 * Runs as a no-argument callback that reads the current flash flag from the setup and posts a task
 * built from it and the target ScanProActivity to that activity's UI thread.
 */
package app.camera5

import java.util.UUID
import t.u_2

class RequestCallback(private val setup: ProCameraSetup, private val requestId: UUID, private val variant: Int) : () -> Unit {
  override fun invoke() {
    // Both branches run the same steps, so variant does not change the outcome.
    when (variant) {
      0 -> {
        val listener = setup.listener
        val flashActive = setup.cameraSettings.flashActive
        val activity = listener.target as ScanProActivity
        activity.runOnUiThread(u_2(flashActive, activity))
      }
      else -> {
        val listener = setup.listener
        val flashActive = setup.cameraSettings.flashActive
        val activity = listener.target as ScanProActivity
        activity.runOnUiThread(u_2(flashActive, activity))
      }
    }
  }
}
