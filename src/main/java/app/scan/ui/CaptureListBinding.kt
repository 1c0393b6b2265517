/*
 * Binds the capture list screen to the grid state held in state. onFieldChange turns each state
 * property notification into a dirty bit, and executeBindings rereads only the properties whose
 * bits are set, then updates the buttons, tool layouts, title bar and export overlay. Button
 * clicks go through numbered g0_2 callbacks into onClick, which flips state flags or calls into
 * activity to process a selection, select failed captures or confirm a deletion. Bit 0x1000, set
 * by invalidateAll, attaches listeners and overlay texts once. The included progress overlay is
 * invalidated, checked and executed together with this binding.
 */
package app.scan.ui

import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.databinding.ViewDataBinding
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.view.SelectionToolLayout
import com.evrivel.realityscan.view.SnackbarView
import com.evrivel.realityscan.util.TitleBar
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.appcompat.content.res.AppCompatResources
import com.google.ar.core.g0_2
import app.project.ui.ProjectGridState
import app.project.ui.deleteSelectedCaptures
import app.onboarding.getAnalytics
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Slots 1 to 10, 12 and 13 go to the base constructor; slot 0 is the root layout and slot 11 is
 * the included overlay binding taken below.
 */
class CaptureListBinding private constructor(
    root: View,
    bindings: Array<out Any?>
) : CaptureListBindingBase(
    null,
    root,
    bindings[3] as Button,
    bindings[5] as Button,
    bindings[6] as Button,
    bindings[4] as Button,
    bindings[10] as Button,
    bindings[8] as Button,
    bindings[12] as RecyclerView,
    bindings[9] as Button,
    bindings[2] as SelectionToolLayout,
    bindings[7] as SelectionToolLayout,
    bindings[13] as SnackbarView,
    bindings[1] as TitleBar
), g0_2.Listener {
    // One bit per bound value; 0x1000 requests a full rebind.
    var dirtyFlags: Long = -1L

    /**
     * mapBindings stores an included layout's binding in its slot, so slot 11 holds the overlay
     * binding rather than a view.
     */
    val progressOverlay: LoadingOverlayBinding = bindings[11] as LoadingOverlayBinding

    /**
     * 14 slots: sIncludes places the overlay at 11, and sViewsWithIds places the recycler view at
     * 12 and the snackbar at 13.
     */
    constructor(root: View) : this(root, ViewDataBinding.mapBindings(root, 14, sIncludes, sViewsWithIds))

    init {
        exportButton.tag = null
        masksButton.tag = null
        sortButton.tag = null
        selectButton.tag = null
        deleteButton.tag = null
        exportSelectedButton.tag = null
        (bindings[0] as ConstraintLayout).tag = null
        progressOverlay.containingBinding = this
        selectUnconnectedButton.tag = null
        defaultToolLayout.tag = null
        selectionToolLayout.tag = null
        titleBar.tag = null
        setRootTag(root)
    }

    /**
     * Each callback is built with this binding and a number that onClick switches on; no callback
     * uses 5, and numbers 1 and 6 lead to the same action.
     */
    val mCallback4: g0_2 = g0_2(this, 4)
    // Closing the selection bar leaves selection mode.
    val closeCallback: () -> Unit = { state?.selecting = false }
    val mCallback1: g0_2 = g0_2(this, 1)
    val mCallback6: g0_2 = g0_2(this, 6)
    val mCallback2: g0_2 = g0_2(this, 2)
    val mCallback8: g0_2 = g0_2(this, 8)
    val mCallback7: g0_2 = g0_2(this, 7)
    val mCallback3: g0_2 = g0_2(this, 3)

    /**
     * Declared after the callback fields, so they are already assigned when invalidateAll queues
     * the first full bind.
     */
    init {
        invalidateAll()
    }

    /**
     * Each case copies state or activity into a local and skips its action when that is null; an
     * unmatched sourceId does nothing.
     */
    override fun onClick(view: View?, sourceId: Int) {
        when (sourceId) {
            1 -> {
                val listActivity = activity
                if (listActivity != null) {
                    listActivity.processSelection()
                }
            }
            2 -> {
                val gridState = state
                if (gridState != null) {
                    gridState.selecting = true
                }
            }
            3 -> {
                val gridState = state
                // The toggle needs the clicked view to check isEnabled, which executeBindings sets
                // from hasMasks; with a null view, neither the toggle nor the message happens.
                if (view != null) {
                    if (view.isEnabled) {
                        if (gridState != null) {
                            gridState.showMasks = !gridState.showMasks
                        }
                        return
                    }
                    // Masking is unavailable: explain why instead of toggling.
                    val snackbar = snackbarView
                    if (snackbar != null) {
                        val message = masksButton.resources.getString(R.string.captureList_menu_masking_disabled)
                        SnackbarView.showMessage(snackbar, message)
                    }
                }
            }
            4 -> {
                val gridState = state
                if (gridState != null) {
                    // executeBindings picks the sort arrow from sortAsc under bit 0x100.
                    gridState.sortAsc = !gridState.sortAsc
                }
            }
            6 -> {
                val listActivity = activity
                if (listActivity != null) {
                    listActivity.processSelection()
                }
            }
            7 -> {
                val listActivity = activity
                if (listActivity != null) {
                    // Select exactly the captures that failed to align.
                    val size = listActivity.adapter.items.size
                    // Every adapter position is written, so earlier selections are replaced rather
                    // than extended. Index i addresses both the adapter and captures, so the two
                    // are expected to line up position by position. Example: with Fail only at
                    // positions 1 and 2, those two end up selected and all others deselected.
                    for (i in 0 until size) {
                        listActivity.adapter.setSelected(
                            i,
                            listActivity.captures[i].alignStatus == CaptureAlign.Fail
                        )
                    }
                    val gridState = listActivity.state
                    val selectedCount = listActivity.adapter.selectedCount()
                    // The count goes into the state, which feeds the selectedCount branch of
                    // executeBindings, and is then read back from the state for the analytics
                    // event.
                    gridState.selectedCount = selectedCount
                    val analytics = listActivity.getAnalytics()
                    val currentState = listActivity.state
                    val count = currentState.selectedCount
                    analytics.submitEvent(AEvent.ImageBrowserSelectUnconnected(count))
                }
            }
            8 -> {
                val listActivity = activity
                if (listActivity != null) {
                    val gridState = listActivity.state
                    // Deletion needs both allowDelete and at least one selected capture; otherwise
                    // the click is ignored without feedback.
                    if (!gridState.allowDelete) {
                        return
                    }
                    val countSelected = listActivity.adapter.selectedCount()
                    if (countSelected <= 0) {
                        return
                    }
                    val alertDialogBuilder = MaterialAlertDialogBuilder(listActivity)
                    // The count picks the plural form of both title and message; for example, one
                    // selected capture uses the singular strings. Only the positive button
                    // deletes, and the negative button has no listener, so it just closes the
                    // dialog.
                    alertDialogBuilder.setTitle(listActivity.resources.getQuantityString(R.plurals.captureList_deleteImageTitle, countSelected))
                    alertDialogBuilder.setMessage(listActivity.resources.getQuantityString(R.plurals.captureList_deleteImageMessage, countSelected))
                    alertDialogBuilder.setPositiveButton(R.string.general_delete) { _, _ -> listActivity.deleteSelectedCaptures() }
                    alertDialogBuilder.setNegativeButton(R.string.general_cancel, null)
                    alertDialogBuilder.show()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Each state property is read only when its own bit, the whole-state bit 1 or the full-rebind
     * bit 0x1000 is set; with a null state, the flags stay false and the counts stay 0.
     */
    public override fun executeBindings() {
        var dirty: Long
        synchronized(this) {
            dirty = dirtyFlags
            dirtyFlags = 0L
        }
        val gridState = state
        val animationRes = if (dirty and 0x1000L != 0L) R.raw.loading_model else 0
        var sortDrawable: Drawable? = null
        var allowDelete = false
        var selectedCount = 0
        var hasSelection = false
        var backText: String? = null
        var canSelectUnconnected = false
        var masksAvailable = false
        var title: String? = null
        var showMasks = false
        var selecting = false
        var notSelecting = false
        var exporting = false
        // 0x1ffd is every state-related bit: 1, then 4 through 0x800, plus 0x1000.
        if (dirty and 0x1ffdL != 0L) {
            if (dirty and 0x1101L != 0L) {
                val sortAsc = if (gridState != null) gridState.sortAsc else false
                dirty = dirty or (if (sortAsc) 65536L else 32768L)
                // Ascending uses the asc icon and descending the desc icon; the chosen drawable is
                // placed at the top of sortButton further down.
                sortDrawable = if (sortAsc) {
                    AppCompatResources.getDrawable(sortButton.context, R.drawable.ic_sort_asc_32)
                } else {
                    AppCompatResources.getDrawable(sortButton.context, R.drawable.ic_sort_desc_32)
                }
            }
            if (dirty and 0x1011L != 0L && gridState != null) {
                exporting = gridState.exporting
            }
            if (dirty and 0x1801L != 0L && gridState != null) {
                allowDelete = gridState.allowDelete
            }
            if (dirty and 0x1201L != 0L) {
                selectedCount = if (gridState != null) {
                    gridState.selectedCount
                } else {
                    0
                }
                hasSelection = selectedCount > 0
                // 278528 is 0x44000 and 139264 is 0x22000, so a selection turns on 0x4000 and
                // 0x40000, the bits that build the counted texts below. Example: 3 selected gives
                // the images-selected plural and the export string, each formatted with 3. With 0
                // selected, the no-images and export-all strings are used instead.
                dirty = dirty or (if (hasSelection) 278528L else 139264L)
            }
            if (dirty and 0x1009L != 0L && gridState != null) {
                backText = gridState.parentName
            }
            if (dirty and 0x1401L != 0L && gridState != null) {
                canSelectUnconnected = gridState.hasUnalignedCaptures
            }
            if (dirty and 0x1041L != 0L && gridState != null) {
                masksAvailable = gridState.hasMasks
            }
            if (dirty and 0x1005L != 0L) {
                val captureCount = if (gridState != null) {
                    gridState.capturesCount
                } else {
                    0
                }
                // captureCount serves as both the plural quantity and the format argument; a null
                // state builds the title for 0.
                title = titleBar.resources.getQuantityString(R.plurals.captureList_title, captureCount, captureCount)
            }
            if (dirty and 0x1081L != 0L && gridState != null) {
                showMasks = gridState.showMasks
            }
            if (dirty and 0x1021L != 0L) {
                selecting = if (gridState != null) gridState.selecting else false
                notSelecting = !selecting
            }
        }
        val selectedText = if (dirty and 0x4000L != 0L) {
            selectionToolLayout.resources.getQuantityString(R.plurals.captureList_imagesSelected, selectedCount, selectedCount)
        } else {
            null
        }
        val exportText = if (dirty and 0x40000L != 0L) {
            exportSelectedButton.resources.getString(R.string.captureList_exportImages, selectedCount)
        } else {
            null
        }
        val selectionDirty = dirty and 0x1201L != 0L
        var exportLabel: String? = null
        var selectionLabel: String? = null
        if (selectionDirty) {
            selectionLabel = if (!hasSelection) {
                selectionToolLayout.resources.getString(R.string.captureList_noImagesSelected)
            } else {
                selectedText
            }
            exportLabel = if (hasSelection) exportText else exportSelectedButton.resources.getString(R.string.captureList_exportImagesAll)
        }
        // Listeners, the overlay animation and texts, and the close callback do not depend on
        // state, so they are set only on a full rebind.
        if (dirty and 0x1000L != 0L) {
            exportButton.setOnClickListener(mCallback1)
            masksButton.setOnClickListener(mCallback3)
            sortButton.setOnClickListener(mCallback4)
            selectButton.setOnClickListener(mCallback2)
            deleteButton.setOnClickListener(mCallback8)
            exportSelectedButton.setOnClickListener(mCallback6)
            progressOverlay.setAnimationRes(animationRes)
            progressOverlay.setTitle(root.resources.getString(R.string.captureList_exporting_title))
            progressOverlay.setSubtitle(root.resources.getString(R.string.captureList_exporting_desc))
            selectUnconnectedButton.setOnClickListener(mCallback7)
            selectionToolLayout.onClose = closeCallback
        }
        if (dirty and 0x1041L != 0L) {
            masksButton.isEnabled = masksAvailable
        }
        if (dirty and 0x1081L != 0L) {
            masksButton.isSelected = showMasks
        }
        if (dirty and 0x1101L != 0L) {
            if (sortDrawable != null) {
                // setCompoundDrawables uses the drawable's current bounds, so they are set to its
                // intrinsic size first. The left, right and bottom drawables already on the button
                // are kept, and only the top one is replaced.
                sortDrawable.setBounds(0, 0, sortDrawable.intrinsicWidth, sortDrawable.intrinsicHeight)
            }
            val compoundDrawables = sortButton.compoundDrawables
            sortButton.setCompoundDrawables(compoundDrawables[0], sortDrawable, compoundDrawables[2], compoundDrawables[3])
        }
        // Delete is enabled only when something is selected, and the selection bar text falls back
        // to empty when the label is null.
        if (selectionDirty) {
            deleteButton.isEnabled = hasSelection
            TextViewBindingAdapter.setText(exportSelectedButton, exportLabel)
            selectionToolLayout.text = selectionLabel.orEmpty()
        }
        if (dirty and 0x1801L != 0L) {
            c1_2.e(deleteButton, allowDelete)
            c1_2.e(selectUnconnectedButton, allowDelete)
        }
        if (dirty and 0x1011L != 0L) {
            progressOverlay.setVisible(exporting)
        }
        if (dirty and 0x1401L != 0L) {
            selectUnconnectedButton.isEnabled = canSelectUnconnected
        }
        if (dirty and 0x1021L != 0L) {
            // The default and selection tool layouts receive opposite values of selecting.
            defaultToolLayout.shown = notSelecting
            selectionToolLayout.shown = selecting
        }
        if (dirty and 0x1005L != 0L) {
            titleBar.text = title
        }
        if (dirty and 0x1009L != 0L) {
            titleBar.backText = backText
        }
        // Runs the included overlay's pending bindings at the end of every pass.
        progressOverlay.executePendingBindings()
    }

    /**
     * Pending work in either this binding or the overlay counts.
     */
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        if (progressOverlay.hasPendingBindings()) {
            return true
        }
        return false
    }

    /**
     * The overlay is invalidated as well, so both are rebuilt on the next pass.
     */
    public override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 4096L
        }
        progressOverlay.invalidateAll()
        requestRebind()
    }

    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // Only notifications for local field 0 are handled. Field id 0 sets bit 1, which every
        // state branch in executeBindings includes. Each other id sets one bit tied to one
        // property; for example, 195 sets 0x100, which rereads sortAsc. Returning true makes the
        // base class request a rebind, while unknown ids return false.
        if (localFieldId == 0) {
            when (fieldId) {
                0 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 1L }
                    return true
                }
                38 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 4L }
                    return true
                }
                140 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 8L }
                    return true
                }
                55 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 0x10L }
                    return true
                }
                175 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 0x20L }
                    return true
                }
                69 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 0x40L }
                    return true
                }
                188 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 0x80L }
                    return true
                }
                195 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 0x100L }
                    return true
                }
                172 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 0x200L }
                    return true
                }
                71 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 0x400L }
                    return true
                }
                16 -> {
                    synchronized(this) { dirtyFlags = dirtyFlags or 0x800L }
                    return true
                }
            }
        }
        return false
    }

    companion object {
        @JvmField
        val sIncludes: ViewDataBinding.IncludedLayouts

        @JvmField
        val sViewsWithIds: SparseIntArray

        init {
            sIncludes = ViewDataBinding.IncludedLayouts(14)
            // The overlay layout is included from the root layout, index 0, into slot 11.
            sIncludes.setIncludes(0, arrayOf("layout_progress_overlay"), intArrayOf(11), intArrayOf(R.layout.layout_progress_overlay))
            sViewsWithIds = SparseIntArray()
            sViewsWithIds.put(R.id.recyclerView, 12)
            sViewsWithIds.put(R.id.snackbar_statusMessage, 13)
        }
    }
}
