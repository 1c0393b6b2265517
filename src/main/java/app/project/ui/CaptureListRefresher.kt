/*
 * Deletes the given captures from the project and reports the batch delete to analytics. It then
 * reloads the project's active captures into the activity, its state and its adapter, and leaves
 * selection mode.
 */
package app.project.ui

import app.onboarding.getAnalytics
import com.evrivel.realityscan.project.CaptureListActivity
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.deleteCaptures
import com.evrivel.realityscan.util.analytics.AEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CaptureListRefresher(
    val project: LocalProject,
    val captures: ArrayList<Capture>,
    val captureListActivity: CaptureListActivity
)
{
    suspend operator fun invoke()
    {
        // Deletion runs on the IO dispatcher, and the steps below resume only after it has
        // finished.
        withContext(Dispatchers.IO) { project.deleteCaptures(captures) }
        val analytics = captureListActivity.getAnalytics()
        val deleted = captures.size
        // Both counts come from the list that was passed in, not from the project; e.g. 5
        // captures, 2 of them with failed alignment, report (5, 2).
        val failed =
            captures.count { it.alignStatus == CaptureAlign.Fail }
        analytics
            .submitEvent(AEvent.ImageBrowserBatchDelete(deleted, failed))
        captureListActivity.captures =
            project.getActiveCaptures()

        // The count and the unaligned flag are recomputed from the reloaded list, not adjusted by
        // the number deleted.
        captureListActivity.state.capturesCount = captureListActivity.captures.size
        captureListActivity.state.hasUnalignedCaptures =
            captureListActivity.captures.any { it.alignStatus == CaptureAlign.Fail }
        captureListActivity.adapter.setItems(captureListActivity.captures)
        captureListActivity.adapter.notifyDataSetChanged()
        // Selection mode is turned off last, after the adapter already holds the new items.
        captureListActivity.state.selecting = false
    }
}
