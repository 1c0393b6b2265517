package com.evrivel.realityscan.project

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.w0_2
import androidx.recyclerview.widget.GridLayoutManager
import com.evrivel.realityscan.R
import com.evrivel.realityscan.sketchfab.ResultContract
import com.evrivel.realityscan.sketchfab.ResultDispatcher
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import app.scan.ui.ProjectProcessBinding
import app.core2.i
import app.async.c0_2
import app.project.ui.FinalisationSettings
import app.project.ui.HiddenTagAdapter
import app.project.ui.ImportProjectsContinuation

class ProjectProcessActivity : i() {

    lateinit var binding: ProjectProcessBinding

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    enum class Output {
        None, Processed, ProcessLater
    }

    val gridState = FinalisationSettings()

    val items = ArrayList<Any?>()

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
        if (!adapter.enabled) {
            adapter.enabled = true
            adapter.refresh()
        }
        binding.recyclerView.adapter = adapter

        // A missing extra becomes an empty list, so the continuation never receives null.
        val projectIds = intent.getStringArrayListExtra("ProjectProcessActivity.project_ids") ?: emptyList()

        c0_2.u(w0_2.e(this), null, ImportProjectsContinuation(this, projectIds, null), 3)
    }

    val resultLauncher = m(ResultContract(3), ResultDispatcher(1, this))


}
