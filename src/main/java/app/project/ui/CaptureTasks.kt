package app.project.ui

import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.ui.exportCaptures
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.CaptureDetailActivity
import com.evrivel.realityscan.project.CaptureListActivity
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

// The gallery's and the pager's jobs, moved here from the merged lambda classes that held them
// (androidx.lifecycle.l0_2 cases 28 and 29, p0_2 case 22, app.ui.DialogClickListener actions 2 and 3).

/** Exports the captures in the gallery; a failure shows the export error. (p0_2 case 22) */
suspend fun CaptureListActivity.exportSelection(project: LocalProject, captures: List<Capture>) {
    try {
        exportCaptures(this, project, captures)
    } catch (exception: Exception) {
        coroutineContext.ensureActive()
        val snackbar = d1_2.a(binding.root)
        snackbar.setAnchorView(binding.defaultToolLayout)
        snackbar.setMessageRes(R.string.captureList_exporting_error)
        snackbar.show()
    }
}

/** Exports only the page shown in the pager; a failure shows the export error. (l0_2 case 28) */
suspend fun CaptureDetailActivity.exportShownCapture(localProject: LocalProject) {
    try {
        // Only the page currently shown in the pager is exported, not the whole list.
        val itemsToExport = listOf(items[(binding.viewPager as ViewPager2).currentItem])
        exportCaptures(this, localProject, itemsToExport)
    } catch (exception: Exception) {
        coroutineContext.ensureActive()
        val snackbar = d1_2.a(binding.root)
        snackbar.setAnchorView(binding.selectionMenu)
        snackbar.setMessageRes(R.string.captureList_exporting_error)
        snackbar.show()
    }
}

/**
 * Loads the captures and opens the pager at the tapped one; the page callback is told of the first
 * page, which the pager doesn't report itself. (l0_2 else case)
 */
suspend fun CaptureDetailActivity.loadAndOpen(pageCallback: CaptureDetailPageCallback) {
    CaptureDetailActivity.loadItems(this)
    // Without the extra the pager opens at 0. With reverseOrder the index is mirrored:
    // with 10 items, position 2 becomes 7.
    var position = intent.getIntExtra("CaptureDetailActivity.position", 0)
    if (reversed) {
        position = items.size - position - 1
    }
    binding.viewPager.setCurrentItem(position, false)
    // onPageSelected(0) is only called when the pager lands on the first item and the list
    // is not empty.
    if (position == 0 && items.isNotEmpty()) {
        pageCallback.onPageSelected(0)
    }
}

/** Deletes the capture on the page showing when the button was pressed. (DialogClickListener action 2) */
fun CaptureDetailActivity.deleteShownCapture() {
    // With no project loaded the click does nothing.
    val p = project ?: return
    val pos = binding.viewPager.currentItem
    val cap = items[pos]
    lifecycleScope.launch { DeleteCaptureCoroutine(p, cap, this@deleteShownCapture).invokeSuspend() }
}

/** Deletes the selected captures. (DialogClickListener action 3) */
fun CaptureListActivity.deleteSelectedCaptures() {
    val proj = project ?: return
    // Selected positions become Capture objects before the coroutine starts, so later
    // selection changes do not affect it.
    val idx = adapter.selectedPositions()
    val caps = idx.map { captures[it] }
    lifecycleScope.launch { CaptureListRefresher(proj, ArrayList(caps), this@deleteSelectedCaptures)() }
}
