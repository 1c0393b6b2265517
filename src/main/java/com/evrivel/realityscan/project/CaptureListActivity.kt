/*
 * Shows a project's active captures in a grid and exports all of them or a selection. onCreate
 * fills a ProjectGridState from intent extras and preferences, binds it to the layout, wires
 * property observers and a back callback, then sizes the grid from the screen width in dp.
 * loadCaptures finds the project, either cached or by the id extra, and closes the activity if
 * none is found. Otherwise it pushes the captures and flags derived from them into the state and
 * the adapter. processSelection exports the chosen captures and marks the state as exporting until
 * the launched job ends.
 */
package com.evrivel.realityscan.project

import android.os.Bundle
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.core2.ActivityHost
import app.onboarding.getPrefs
import app.onboarding.getProjectManager
import app.project.ui.BottomPaddingUpdater
import app.project.ui.CaptureListStateHandler
import app.project.ui.CaptureListUpdater
import app.project.ui.CaptureTileAdapter
import app.project.ui.ProjectGridState
import app.project.ui.exportSelection
import app.scan.ui.CaptureListBindingBase
import app.ui2.openCapture
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.ChangeNotifier
import com.evrivel.realityscan.util.ResettableProperty
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import kotlinx.coroutines.launch

open class CaptureListActivity : ActivityHost() {
    lateinit var binding: CaptureListBindingBase
    lateinit var state: ProjectGridState
    lateinit var adapter: CaptureTileAdapter
    /**
     * Cached after the first successful load, so later calls to loadCaptures skip the lookup by
     * id.
     */
    var project: LocalProject? = null
    /**
     * Adapter selection positions are used directly as indices into this list.
     */
    var captures = listOf<Capture>()

    suspend fun loadCaptures() {
        // A missing id extra becomes an empty string before the lookup; a null result closes the
        // activity.
        val foundProject = project ?: getProjectManager().findProjectById(
            intent.getStringExtra(EXTRA_PROJECT_ID).orEmpty())
        if (foundProject == null) return finish()
        captures = foundProject.getActiveCaptures()
        project = foundProject
        state.capturesCount = captures.size
        // For example, three captures with one alignment failure set this flag to true.
        state.hasUnalignedCaptures = captures.any { it.alignStatus == CaptureAlign.Fail }
        state.hasMasks = captures.any { it.maskFile != null }
        adapter.setItems(captures)
        // The whole list is replaced, so the full data set is refreshed rather than single items.
        adapter.notifyDataSetChanged()
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check uses the runtime type, so only the nested subclass keeps the screen on.
        if (this is CaptureListActivityT) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_capture_list)
        g0_2.b(binding.root, false)
        state = ProjectGridState()
        binding.state = state

        binding.activity = this

        // Falls back to the generic back label when the caller passes no parent name.
        val targetName: String = intent.getStringExtra(EXTRA_PARENT_NAME) ?: getString(R.string.general_navigationBack)
        state.parentName = targetName
        state.allowDelete = intent.getBooleanExtra(EXTRA_ALLOW_DELETE, false)
        state.showMasks = getPrefs().galleryShowMasks
        state.sortAsc = getPrefs().gallerySortAsc

        // Id 175 is also observed below with the first CaptureListUpdater.
        val backCallback = ResettableProperty(175, state::selecting, null)
        onBackPressedDispatcher.addCallback(this, backCallback)
        state.addOnPropertyChangedCallback(ChangeNotifier().apply {
            backCallback.register(this)
            observe(intArrayOf(175), CaptureListUpdater(this@CaptureListActivity, 0))
            observe(intArrayOf(188), CaptureListUpdater(this@CaptureListActivity, 1))
            observe(intArrayOf(195), CaptureListUpdater(this@CaptureListActivity, 2))
        })

        val displayMetrics = resources.displayMetrics
        val widthDp = displayMetrics.widthPixels / displayMetrics.density
        // Example: 1080 px at density 2.625 gives about 411 dp; 411 / 112 gives 3 columns. maxOf
        // keeps at least one column on very narrow screens.
        val spanCount = maxOf(1, (widthDp / GALLERY_TILE_SIZE_DP).toInt())
        adapter = CaptureTileAdapter(b4_2.a(this, widthDp).toInt() / spanCount).apply {
            showMasks = state.showMasks
            // Descending order is the inverse of the stored ascending preference.
            reversed = !state.sortAsc
            showBadges = true
            listener = { item, position -> openCapture(this@CaptureListActivity, item as Capture, position) }
            longPressListener = CaptureListStateHandler(this@CaptureListActivity, 1)
        }
        binding.captureList.layoutManager = GridLayoutManager(this, spanCount)
        binding.captureList.adapter = adapter
        // A null animator turns off RecyclerView's item change animations.
        binding.captureList.itemAnimator = null

        lifecycleScope.launch { BottomPaddingUpdater(this@CaptureListActivity, 0)() }
    }

    final override fun onResume() {
        super.onResume()
        // The mask preference is re-read on each resume so the state matches the current setting.
        state.showMasks = getPrefs().galleryShowMasks
        lifecycleScope.launch { BottomPaddingUpdater(this@CaptureListActivity, 1)() }
    }

    fun processSelection() {
        val project =  this.project ?: return
        // The selection is used only when selection mode is on with at least one item; otherwise
        // every capture is exported.
        val selectedCaptures: List<Capture> = if (adapter.selectionMode && adapter.selectedCount() > 0) {
            adapter.selectedPositions().map { captures[it as Int] }
        } else {
            captures
        }
        // The completion handler runs whether the export finishes, fails or is cancelled.
        state.exporting = true
        lifecycleScope.launch { exportSelection(project, selectedCaptures) }
            .invokeOnCompletion(CaptureListStateHandler(this, 0))
    }

    companion object {
        private const val EXTRA_PROJECT_ID = "CaptureListActivity.project_id"
        private const val EXTRA_PARENT_NAME = "CaptureListActivity.parent_name"
        private const val EXTRA_ALLOW_DELETE = "CaptureListActivity.allow_delete"
        /**
         * Target tile width in dp, used to derive the column count.
         */
        private const val GALLERY_TILE_SIZE_DP = 112

        const val DEFAULT_VALUE: Int = 0
    }

    class CaptureListActivityT : CaptureListActivity()
}
