/*
 * Deletes one capture from its project, logs the deletion, then closes the detail activity.
 */
package app.project.ui

import app.onboarding.getAnalytics
import com.evrivel.realityscan.project.CaptureDetailActivity
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.deleteCaptures
import com.evrivel.realityscan.util.analytics.AEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteCaptureCoroutine(
  private val project: LocalProject,
  private val captureData: Capture,
  private val activity: CaptureDetailActivity,
) {

  suspend fun invokeSuspend() {
    val captures = listOf(captureData)
    // File work runs on the IO dispatcher, and the call returns only after deletion, so analytics
    // and finish follow it; if deletion throws, neither runs.
    withContext(Dispatchers.IO) { project.deleteCaptures(captures) }
    activity.getAnalytics()
      .submitEvent(AEvent.ImageDelete(captureData.alignStatus == CaptureAlign.Fail))
    activity.finishAfterTransition()
  }
}
