package com.evrivel.realityscan.project

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectUploadWorker
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import app.scan.ui.ProjectProcessBinding
import app.core2.ActivityHost
import app.project.ui.CaptureTileAdapter
import app.project.ui.FinalisationSettings
import app.project.ui.HiddenTagAdapter
import app.project.ui.ImportProjectsContinuation
import kotlinx.coroutines.launch
import kotlin.math.min

class ProjectProcessActivity : ActivityHost() {

    lateinit var binding: ProjectProcessBinding

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    val gridState = FinalisationSettings()

    val projectList = ArrayList<LocalProject>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_project_process)
        g0_2.b(binding.root, true)

        binding.viewModel = gridState

        binding.activity = this

        // Display width in dp, minus the margin
        val rowWidth = resources.displayMetrics.widthPixels.toFloat() / resources.displayMetrics.density - 48

        // Target cell width in dp. On a 360 dp wide display, (360 - 48) / 64 = 4.875, giving 4
        // columns.
        val imageSize = 64

        // Set grid column count
        gridState.imageColumnCount = (rowWidth / imageSize).toInt().coerceAtLeast(1)

        binding.recyclerView.layoutManager = object : GridLayoutManager(this, gridState.imageColumnCount) {}
        binding.recyclerView.isNestedScrollingEnabled = false

        // Cell size in pixels: row width divided by the column count
        val screenCellSizePx = b4_2.a(this, rowWidth).toInt() / gridState.imageColumnCount

        val adapter = HiddenTagAdapter(screenCellSizePx)
        if (!adapter.showMasks) {
            adapter.showMasks = true
            adapter.refresh()
        }
        binding.recyclerView.adapter = adapter

        // A missing extra becomes an empty list, so the continuation never receives null.
        val projectIds = intent.getStringArrayListExtra("ProjectProcessActivity.project_ids") ?: emptyList()

        lifecycleScope.launch { ImportProjectsContinuation(this@ProjectProcessActivity, projectIds).invoke() }
    }

    // The notification permission's answer, whichever it is, goes on with processing (the process
    // role of sketchfab.ResultDispatcher, kind 1).
    val resultLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        lifecycleScope.launch { onPublish() }
    }

    suspend fun onPublish() = processProjects()

    // Shows the first project's captures in the tile grid: one row, or all of them once "view all"
    // is on (moved here from app.ui.DeferredAction kind 13).
    suspend fun showCaptures() {
        // With no projects this returns early and leaves the grid untouched.
        val project = projectList.firstOrNull() ?: return
        val list = project.getCaptureList()
        val adapter = binding.recyclerView.adapter as CaptureTileAdapter
        adapter.setItems(
            if (!gridState.imagesShowingAll) list.subList(0, min(list.size, gridState.imageColumnCount)) else list
        )
        adapter.notifyDataSetChanged()
    }

    // The Process action (moved here from glutil.MultiStepSuspendFunction).
    suspend fun processProjects() {
        projectList.forEach {
             ProjectUploadWorker.upload(this, it)
        }
        // The result has to be set before finish() or the caller does not receive it.
        setResult(0x01)
        finish()
    }


}
