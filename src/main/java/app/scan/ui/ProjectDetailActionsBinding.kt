/*
 * Binds a project view model and an activity to a collapsible panel of five image buttons and two
 * text buttons, and routes their clicks back to them. Clicks reach onClick with the integer given
 * to that button's listener in init, and each branch either changes a view-model property or calls
 * into the activity. View-model changes arrive through onFieldChange slot 0 and onChangeViewModel,
 * which only set dirty bits. executeBindings then reads the view model once and writes enabled,
 * selected and text states just for the views whose masks hit those bits. Bit 0x100 from
 * invalidateAll lies in every mask and alone attaches the click listeners.
 */
package app.scan.ui

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.databinding.ViewDataBinding
import app.project.ui.ExportModelCoroutine
import app.project.ui.ProjectDetailViewModel
import app.ui.isIdle
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.SharingState
import com.evrivel.realityscan.util.DialogClickHandler
import com.evrivel.realityscan.view.CollapsiblePanelLayout
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter
import com.google.android.gms.internal.mlkit_vision_face_bundled.l1_2
import com.google.ar.core.g0_2
import java.io.File

/**
 * Data binding for the action panel of the project detail screen.
 */
class ProjectDetailActionsBinding private constructor(view: View, bindings: Array<Any?>) :
    ViewDataBinding(null, view, 1), g0_2.Listener {

    constructor(view: View) : this(view, bindings(view))

    /**
     * Bit 1 is the whole view model, 2 the activity, 4 through 128 single view-model fields set by
     * onChangeViewModel, and 256 a full refresh; bits above 256 exist only inside one
     * executeBindings pass.
     */
    var dirtyFlags: Long
    val deleteButton: ImageButton
    val exportButton: ImageButton
    val panel: CollapsiblePanelLayout
    val pinButton: ImageButton
    val publishButton: ImageButton
    val renameButton: ImageButton
    /**
     * Bit 2 appears in none of the masks in executeBindings, so a new activity changes no view;
     * onClick reads this field at click time.
     */
    var activity: ProjectDetailActivity? = null
        set(value) {
            field = value
            synchronized(this) {
                dirtyFlags = dirtyFlags or 2
            }
            notifyPropertyChanged(68)
            requestRebind()
        }
    val viewOnSketchfabButton: Button
    val shareToSketchfabButton: Button
    /** The actions re-register on a new view model in slot 0 and are marked dirty with bit 1. */
    var viewModel: ProjectDetailViewModel? = null
        set(value) {
            updateRegistration(0, value)
            field = value
            synchronized(this) {
                dirtyFlags = dirtyFlags or 1L
            }
            notifyPropertyChanged(196)
            requestRebind()
        }
    private val exportListener: g0_2
    private val publishListener: g0_2
    private val viewOnSketchfabListener: g0_2
    private val deleteListener: g0_2
    private val pinListener: g0_2
    private val renameListener: g0_2
    private val shareToSketchfabListener: g0_2

    init {
        publishButton = bindings[2] as ImageButton
        deleteButton = bindings[5] as ImageButton
        pinButton = bindings[3] as ImageButton
        renameButton = bindings[1] as ImageButton
        exportButton = bindings[4] as ImageButton
        panel = bindings[0] as CollapsiblePanelLayout
        dirtyFlags = -1L
        publishButton.setTag(null)
        deleteButton.setTag(null)
        pinButton.setTag(null)
        renameButton.setTag(null)
        exportButton.setTag(null)
        viewOnSketchfabButton = bindings[6] as Button
        viewOnSketchfabButton.setTag(null)
        shareToSketchfabButton = bindings[7] as Button
        shareToSketchfabButton.setTag(null)
        panel.setTag(null)
        setRootTag(view)
        // Each integer matches a branch of onClick: 1 rename, 2 publish, 3 pin, 4 export, 5
        // delete, 6 the view button and 7 the share button.
        exportListener = g0_2(this, 4)
        publishListener = g0_2(this, 2)
        viewOnSketchfabListener = g0_2(this, 6)
        deleteListener = g0_2(this, 5)
        pinListener = g0_2(this, 3)
        renameListener = g0_2(this, 1)
        shareToSketchfabListener = g0_2(this, 7)
        // Leaves only bit 0x100 set, so the first pass writes every view and attaches the
        // listeners built above.
        invalidateAll()
    }

    override fun onClick(view: View, id: Int) {
        when(id) {
            1 -> {
                val viewModel = viewModel
                viewModel?.meshTools = true
            }
            2 -> {
                val viewModel = viewModel
                viewModel?.showBoundingBox = true
            }
            3 -> {
                val viewModel = viewModel
                if (viewModel != null) {
                    // The pin action toggles instead of setting, and executeBindings binds
                    // pinButton.isSelected to the same renderMatCap.
                    val it = !viewModel.renderMatCap
                    viewModel.renderMatCap = it
                }
            }
            4 -> {
                val activity = activity
                activity?.showExportDialog(false)
            }
            5 -> {
                val activity = activity
                if (activity != null) {
                    val project = activity.localProject
                    // The confirmation dialog opens only for an idle project, and a null or busy
                    // project makes the click do nothing. Quantity 1 selects the singular form of
                    // both plural strings.
                    if (project != null && project.isIdle) {
                        AlertDialog.Builder(activity)
                            .apply {
                                setTitle(activity.resources.getQuantityString(R.plurals.projectList_deleteProjectTitle, 1))
                                setMessage(activity.resources.getQuantityString(R.plurals.projectList_deleteProjectMessage, 1))
                                setPositiveButton(R.string.general_delete, DialogClickHandler(activity, 1, project))
                                setNegativeButton(R.string.general_cancel, null)
                                show()
                            }
                    }
                }
            }
            6 -> {
                val activity = activity
                if (activity != null) {
                    val project = activity.localProject
                    if (project != null) {
                        val bundleFile: File = l1_2.a(activity, e4_2.d(project.displayName))
                        // modelExporting is raised before the coroutine starts and lowered in
                        // invokeOnCompletion, which runs whether the export finishes, fails or is
                        // cancelled.
                        activity.state.modelExporting = true
                        activity.lifecycleScope.launch { ExportModelCoroutine(project, bundleFile, activity)(this) }
                            .invokeOnCompletion {
                                // The file is removed at JVM exit, not now: the share target
                                // still reads it.
                                bundleFile.deleteOnExit()
                                activity.state.modelExporting = false
                            }
                    }
                }
            }
            7 -> {
                val activity = activity
                val viewModel = viewModel
                // With no Sketchfab link the project opens in the browser. With a link and
                // sketchfabDirty set, it is shared again in the activity's lifecycle scope;
                // otherwise the existing link opens. A null view model ignores the click.
                if (viewModel != null) {
                    val it = viewModel.sketchfabLink
                    if (it == null) {
                        activity?.openProjectInBrowser()
                    } else if (viewModel.sketchfabDirty) {
                        if (activity != null) {
                            val project = activity.localProject
                            if (project != null) {
                                activity.lifecycleScope.launch { activity.shareProject(project) }
                            }
                        }
                    } else {
                        activity?.openSketchfabLink()
                    }
                }
            }
        }
    }
    override fun executeBindings() {

        var flags: Long
        synchronized(this) {
            // The bits are copied and cleared under the same lock the setters use, so a change
            // that lands during this pass leads to another pass.
            flags = dirtyFlags
            dirtyFlags = 0
        }
        val viewModel = viewModel
        var noSketchfabLink = false
        var pinActivated = false
        var canEdit = false
        // 0x1fd holds every source bit except the activity's 2, so the view model is read only
        // when it or one of its fields changed, or on a full refresh.
        if ((flags and 0x1fdL) != 0L) {
            // 0x135 covers bits 1, 4, 16, 32 and 256. Afterwards 0x10000 marks that no operation
            // is running and 0x8000 that one is.
            if ((flags and 0x135L) != 0L) {
                val running = viewModel?.modelOperationRunning ?: false
                canEdit = !running
                flags = flags or if (!running) 0x10000L else 0x8000L
            }
            // 0x1c1 covers bits 1, 64, 128 and 256; 0x4000 then marks a missing link and 0x2000 a
            // present one.
            if ((flags and 0x1c1L) != 0L) {
                noSketchfabLink = viewModel?.sketchfabLink == null
                flags = flags or if (noSketchfabLink) 0x4000L else 0x2000L
            }
            if ((flags and 0x109L) != 0L && viewModel != null) {
                pinActivated = viewModel.renderMatCap
            }
        }
        var canExport = false
        // canExport needs both no running operation and a positive polygon count, and a null view
        // model counts as 0 polygons.
        if ((flags and 0x10000L) != 0L) {
            canExport = (viewModel?.modelPolygonCount ?: 0) > 0
        }
        var sketchfabText: String? = null
        // This runs only when a link is present; sketchfabDirty then picks the update text over
        // the view text.
        if ((flags and 0x2000L) != 0L) {
            val sketchfabDirty = viewModel?.sketchfabDirty ?: false
            flags = flags or if (sketchfabDirty) 1024L else 512L
            sketchfabText = shareToSketchfabButton.resources
                .getString(if (sketchfabDirty) R.string.action_updateOnSketchfab else R.string.action_viewOnSketchfab)
        }
        // A missing link replaces the text with the share text. When no link bit is dirty the text
        // is cleared, and the setText further down is skipped anyway.
        if ((flags and 0x1c1L) != 0L) {
            if (noSketchfabLink) {
                sketchfabText = shareToSketchfabButton.resources.getString(R.string.action_shareToSketchfab)
            }
        } else {
            sketchfabText = null
        }
        // Example: with nothing running, 1200 polygons and a projectState that is not a
        // SharingState, canEdit, canExport and canShare all end true. A running operation forces
        // canEdit, canExport and canShare to false.
        if ((flags and 0x135L) != 0L) {
            if (!canEdit) {
                canExport = false
            }
            flags = flags or if (canExport) 0x1000L else 0x800L
        } else {
            canExport = false
        }
        // A null view model counts as not sharing, because null is not a SharingState.
        val notSharing = if ((flags and 0x1000L) != 0L) viewModel?.projectState !is SharingState else false
        val actionFlags = flags and 0x135L
        val canShare = if (actionFlags != 0L && canExport) notSharing else false
        // All five image buttons share one enabled state, which is off while a model operation
        // runs.
        if ((flags and 0x105L) != 0L) {
            publishButton.isEnabled = canEdit
            deleteButton.isEnabled = canEdit
            pinButton.isEnabled = canEdit
            renameButton.isEnabled = canEdit
            exportButton.isEnabled = canEdit
        }
        if ((flags and 0x100L) != 0L) {
            publishButton.setOnClickListener(publishListener)
            deleteButton.setOnClickListener(deleteListener)
            pinButton.setOnClickListener(pinListener)
            renameButton.setOnClickListener(renameListener)
            exportButton.setOnClickListener(exportListener)
            c1_2.h(viewOnSketchfabButton, viewOnSketchfabListener)
            c1_2.h(shareToSketchfabButton, shareToSketchfabListener)
        }
        if ((flags and 0x109L) != 0L) {
            pinButton.isSelected = pinActivated
        }
        // viewOnSketchfabButton follows canExport, while shareToSketchfabButton also requires that
        // the project is not in a SharingState.
        if ((flags and 0x115L) != 0L) {
            viewOnSketchfabButton.isEnabled = canExport
        }
        if (actionFlags != 0L) {
            shareToSketchfabButton.isEnabled = canShare
        }
        if ((flags and 0x1c1L) != 0L) {
            TextViewBindingAdapter.setText(shareToSketchfabButton, sketchfabText)
        }
    }
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 256L
        }
        requestRebind()
    }
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0.toLong()) {
                return true;
            }
            else {
                return false;
            }
        }
    }
    override fun onFieldChange(index: Int, `object`: Any?, fieldId: Int): Boolean {
        when (index) {
            0 -> {
                return onChangeViewModel(`object` as ProjectDetailViewModel?, fieldId);
            }
        }
        return false;
    }
    // Marks the dirty bit of the view-model property that changed.
    private fun onChangeViewModel(viewModel: ProjectDetailViewModel?, fieldId: Int): Boolean {
        // Only the listed field ids return true, each setting one dirty bit; fieldId 0 sets the
        // same bit 1 as replacing the whole view model.
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 1;
                }
                return true;
            }
            119 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 4;
                }
                return true;
            }
            164 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 8;
                }
                return true;
            }
            121 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 16;
                }
                return true;
            }
            156 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 32;
                }
                return true;
            }
            194 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 64;
                }
                return true;
            }
            193 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 128;
                }
                return true;
            }
        }
        return false;
    }
    companion object {
        private fun bindings(view: View): Array<Any?> {
            return ViewDataBinding.mapBindings(view, 8, null, null)
        }
    }
}
