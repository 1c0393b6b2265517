/*
 * Binds a project list screen's state to its toolbar buttons, selection tool, filter button,
 * empty-state texts and add button, and sends their clicks back to the activity and state. Views
 * come from mapBindings as a 16-slot array; the superclass gets most of them and this class keeps
 * the three empty-state views. Property changes on the state set bits in mDirtyFlags through
 * onFieldChange, and executeBindings later takes and clears those bits, recomputes only the values
 * whose bits are set and writes them to the views. Every button listener reports to onClick, whose
 * source number picks the action.
 */
package app.scan.ui

import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.databinding.ViewDataBinding
import app.project.ui.ProjectListClickListener
import app.project.ui.ProjectListScanTask
import app.popup.FilterPopupHolder
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.ActiveState
import com.evrivel.realityscan.project.data.CompleteState
import com.evrivel.realityscan.view.SelectionToolLayout
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.ar.core.g0_2
import kotlinx.coroutines.launch

/**
 * Slot indexes must match the slot order filled by ViewDataBinding.mapBindings; slots 14 and 15
 * come from sViewsWithIds below.
 */
class ProjectListBinding2 private constructor(
    root: View,
    bindings: Array<Any?>
) : ProjectListBinding(null, root,
    bindings[13] as Button,
    bindings[12] as Button,
    bindings[5] as Button,
    bindings[6] as FloatingActionButton,
    bindings[3] as ImageButton,
    bindings[1] as ImageButton,
    bindings[2] as ImageButton,
    bindings[4] as ImageButton,
    bindings[0] as ConstraintLayout,
    bindings[15] as RecyclerView,
    bindings[11] as SelectionToolLayout,
    bindings[10] as Button,
    bindings[14] as TextView
), g0_2.Listener {
    /**
     * Bit set of pending updates, read and written only inside synchronized(this). It starts with
     * all bits set and init replaces it with 0x200 through invalidateAll.
     */
    var mDirtyFlags: Long = -1L
    /**
     * Slots 7 to 9, which the superclass constructor does not receive.
     */
    val emptyLayout: LinearLayout
    val emptyTitleText: TextView
    val emptySubtitleText: TextView
    /**
     * The number each g0_2 is built with matches the onClick branch of the same number: 1 help, 2
     * select, 3 filter popup, 4 settings, 5 settings with true, 6 cancel selection, 7 new scan, 8
     * empty action, 9 process, 10 delete.
     */
    val cancelSelectionListener: g0_2
    val selectListener: g0_2
    val emptyActionListener: g0_2
    val newProjectListener: g0_2
    val filterListener: g0_2
    val helpListener: g0_2
    val processListener: g0_2
    val settingsListener: g0_2
    val deleteListener: g0_2
    val settingsLongClickListener: g0_2

    init {
        // Runs after the superclass constructor, so the inherited view properties are already set;
        // the tags mapBindings used to find views are cleared.
        buttonDelete.tag = null
        buttonProcess.tag = null
        buttonCancelSelection.tag = null
        addFab.tag = null
        buttonFilter.tag = null
        buttonHelp.tag = null
        buttonSelect.tag = null
        buttonSettings.tag = null
        emptyLayout = bindings[7] as LinearLayout
        emptyLayout.tag = null
        emptyTitleText = bindings[8] as TextView
        emptyTitleText.tag = null
        emptySubtitleText = bindings[9] as TextView
        emptySubtitleText.tag = null
        container.tag = null
        selectionTool.tag = null
        buttonEmptyAction.tag = null
        setRootTag(root)
        cancelSelectionListener = g0_2(this, 6)
        selectListener = g0_2(this, 2)
        emptyActionListener = g0_2(this, 8)
        newProjectListener = g0_2(this, 7)
        filterListener = g0_2(this, 3)
        helpListener = g0_2(this, 1)
        processListener = g0_2(this, 9)
        settingsListener = g0_2(this, 4)
        deleteListener = g0_2(this, 10)
        settingsLongClickListener = g0_2(this, 5)
        // Comes after every listener field is assigned, because the first binding pass (bit 0x200)
        // attaches them to the buttons.
        invalidateAll()
    }

    constructor(root: View) : this(root, ViewDataBinding.mapBindings(root, 16, null, sViewsWithIds))

    override fun invalidateAll() {
        // 0x200 is the full-rebind bit, and every mask tested in executeBindings contains it, so
        // the next pass recomputes every value and also wires the listeners.
        synchronized(this) { mDirtyFlags = 512L }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        // True while any bit is still waiting for executeBindings.
        synchronized(this) { if (mDirtyFlags != 0L) return true }
        return false
    }

    // Field ids are the data binding ids of the state's bindable properties.
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // Only local field 0, the state, is observed. fieldId 0 is the data binding id for all
        // properties and sets 0x1, which every mask also contains. The other bits follow the masks
        // that read them: 0x4 selecting, 0x8 showingZeroProjects, 0x10 hideState, 0x20
        // selectedCount, 0x40 and 0x80 the process button inputs, 0x100 the delete count.
        when (localFieldId) {
            0 -> {
                if (fieldId == 0) { synchronized(this) { mDirtyFlags = mDirtyFlags or 1L }; return true }
                if (fieldId == 175) { synchronized(this) { mDirtyFlags = mDirtyFlags or 4L }; return true }
                if (fieldId == 192) { synchronized(this) { mDirtyFlags = mDirtyFlags or 8L }; return true }
                if (fieldId == 74) { synchronized(this) { mDirtyFlags = mDirtyFlags or 0x10L }; return true }
                if (fieldId == 172) { synchronized(this) { mDirtyFlags = mDirtyFlags or 0x20L }; return true }
                if (fieldId == 174) { synchronized(this) { mDirtyFlags = mDirtyFlags or 0x40L }; return true }
                if (fieldId == 44) { synchronized(this) { mDirtyFlags = mDirtyFlags or 0x80L }; return true }
                if (fieldId == 173) { synchronized(this) { mDirtyFlags = mDirtyFlags or 0x100L }; return true }
            }
        }
        // False tells the base class that no rebind is needed.
        return false
    }

    override fun onClick(view: View?, sourceId: Int) {
        when (sourceId) {
            // activity and state may be null; each branch then does nothing.
            1 -> { val presenter = activity; presenter?.showContextualHelp() }
            2 -> { val vm = state; vm?.selecting = true }
            3 -> {
                val presenter = activity
                if (presenter != null) {
                    // Inflated with no parent, so its size comes from measuring below rather than
                    // from layout params.
                    val filterView = presenter.layoutInflater.inflate(R.layout.view_contextmenu_project_filter, null, false)
                    // missingId is advanced before each lookup, so the exception names the view
                    // that was not found; if hideProcessed exists but hideUnprocessed does not, it
                    // already holds the hideUnprocessed id.
                    var missingId = R.id.textView_hideProcessed
                    val hideProcessed = filterView.findViewById<TextView>(R.id.textView_hideProcessed)
                    if (hideProcessed != null) {
                        missingId = R.id.textView_hideUnprocessed
                        val hideUnprocessed = filterView.findViewById<TextView>(R.id.textView_hideUnprocessed)
                        if (hideUnprocessed != null) {
                            val layout = filterView as LinearLayout
                            val binding = LabelRowBinding(layout, hideProcessed, hideUnprocessed)
                            val popupManager = FilterPopupHolder()
                            // Each option is selected when it is the current hideState and is
                            // enabled only if at least one project has that remote state.
                            hideUnprocessed.isSelected = presenter.state.hideState == ActiveState
                            hideUnprocessed.isEnabled = presenter.projects.any { it.remoteState == ActiveState }
                            // binding.label gets handler 0 and hideProcessed handler 1, both
                            // sharing one FilterPopupHolder.
                            binding.label.setOnClickListener(ProjectListClickListener(0, presenter, popupManager))
                            hideProcessed.isSelected = presenter.state.hideState == CompleteState
                            hideProcessed.isEnabled = presenter.projects.any { it.remoteState == CompleteState }
                            hideProcessed.setOnClickListener(ProjectListClickListener(1, presenter, popupManager))
                            // A size-0 UNSPECIFIED spec lets the layout take the size it asks for,
                            // which becomes the window's width and height; the true argument makes
                            // the window focusable.
                            val sx = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            layout.measure(sx, sx)
                            val window = PopupWindow(layout, layout.measuredWidth, layout.measuredHeight, true)
                            // Assigned after both listeners were built with the holder, so they
                            // only see the window from this point on.
                            popupManager.popupWindow = window
                            // Anchored to the presenter's filter button with END gravity and a
                            // vertical offset from b4_2.a(presenter, 8.0f).
                            window.showAsDropDown(presenter.binding.buttonFilter, 0, b4_2.a(presenter, 8.0f).toInt(), Gravity.END)
                            return
                        }
                    }
                    val resourceName = filterView.resources.getResourceName(missingId)
                    throw NullPointerException("Missing required view with ID: " + resourceName)
                }
            }
            4 -> { val presenter = activity; presenter?.openSettings(false) }
            5 -> { val presenter = activity; presenter?.openSettings(true) }
            6 -> { val vm = state; vm?.selecting = false }
            7 -> {
                val presenter = activity
                if (presenter != null) {
                    // lifecycleScope cancels the task when the activity's lifecycle is destroyed.
                    presenter.lifecycleScope.launch { ProjectListScanTask(presenter, 2)() }
                }
            }
            8 -> {
                val presenter = activity
                val vm = state
                if (vm != null) {
                    // Matches the empty-state button text: with no filter it reads as the quick
                    // start guide and shows help, with a filter it reads as show all and clears
                    // hideState.
                    if (vm.hideState == null) presenter?.showContextualHelp() else vm.hideState = null
                }
            }
            9 -> {
                val presenter = activity
                // With nothing selected, neither processing nor deletion is started.
                if (presenter != null && presenter.adapter.selectedCount() > 0) presenter.startScan(presenter.adapter.selectedPositions(), false)
            }
            10 -> {
                val presenter = activity
                if (presenter != null && presenter.adapter.selectedCount() > 0) presenter.confirmDelete(presenter.adapter.selectedPositions())
            }
        }
    }

    override fun executeBindings() {
        // Taken and cleared under the lock, so a change arriving during this pass sets fresh bits
        // for the next one.
        var flags = synchronized(this) { mDirtyFlags.also { mDirtyFlags = 0L } }
        val vm = state
        var selectedText: String? = null
        val emptySubtitle: String?
        val emptyActionText: String?
        val drawable: Drawable?
        val emptyTitle: String?
        val hasFilter: Boolean
        val selectedCount: Int
        val processText: String?
        val hasSelection: Boolean
        val hasProcessable: Boolean
        val deleteEnabled: Boolean
        var showingZeroProjects: Boolean
        var selectEnabled: Boolean
        val selecting: Boolean
        val notSelecting: Boolean

        // 0x3fd is every bit from 0x1 to 0x200 except 0x2, which nothing here sets; with none set,
        // the final else gives every value its default.
        if ((flags and 0x3fdL) != 0L) {
            if ((flags and 0x219L) != 0L) {
                // A null hideState means no filter is active.
                val hideState = vm?.hideState
                val filterFlags = flags and 0x211L
                if (filterFlags != 0L) {
                    val noFilter = hideState == null
                    if (filterFlags != 0L) {
                        flags = flags or (if (noFilter) 10649600L else 5324800L)
                    }
                    // With no filter: the open eye icon, the no-projects title and the no-scans
                    // subtitle with the quick start guide name as its format argument; with a
                    // filter: the crossed eye and the filter texts.
                    emptySubtitle = if (noFilter) {
                        emptySubtitleText.resources.getString(
                            R.string.projectList_noScansYet,
                            emptySubtitleText.resources.getString(R.string.projectList_quickStartGuide)
                        )
                    } else emptySubtitleText.resources.getString(R.string.projectList_filter_description)
                    emptyActionText = if (noFilter) buttonEmptyAction.resources.getString(R.string.projectList_quickStartGuide)
                    else buttonEmptyAction.resources.getString(R.string.projectList_filter_showAll)
                    drawable = AppCompatResources.getDrawable(buttonFilter.context, if (noFilter) R.drawable.ic_eye_open else R.drawable.ic_eye_crossed)
                    emptyTitle = emptyTitleText.resources.getString(
                        if (noFilter) R.string.projectList_noProjects else R.string.projectList_filter_noProjects
                    )
                } else {
                    emptyActionText = null
                    emptySubtitle = null
                    drawable = null
                    emptyTitle = null
                }
                hasFilter = hideState != null
                if ((flags and 0x219L) != 0L) {
                    // 0x40000 marks no active filter and later forces showingZeroProjects to be
                    // read again.
                    flags = if (hasFilter) flags or 0x80000L else flags or 0x40000L
                }
            } else {
                emptyActionText = null
                emptySubtitle = null
                drawable = null
                emptyTitle = null
                hasFilter = false
            }
            val countFlags = flags and 0x221L
            if (countFlags != 0L) {
                selectedCount = vm?.selectedCount ?: 0
                // The plural form follows the count, so 1 and 3 selected can use different
                // wording.
                processText = buttonProcess.resources.getQuantityString(R.plurals.action_processProject, selectedCount)
                hasSelection = selectedCount > 0
                if (countFlags != 0L) {
                    // 0x2000 is set only for a count above zero and gates the selected-count text
                    // below.
                    flags = if (hasSelection) flags or 0x2000L else flags or 0x1000L
                }
            } else {
                processText = null
                selectedCount = 0
                hasSelection = false
            }
            val processFlags = flags and 0x2c1L
            if (processFlags != 0L) {
                // 0x800 is set only when something can be processed, and it gates reading
                // connected.
                hasProcessable = (vm?.selectedCountForProcess ?: 0) > 0
                if (processFlags != 0L) {
                    flags = if (hasProcessable) flags or 0x800L else flags or 0x400L
                }
            } else {
                hasProcessable = false
            }
            // Delete is enabled only when its bits are dirty and at least one selected project can
            // be deleted.
            deleteEnabled = (flags and 0x301L) != 0L && (vm?.selectedCountForDelete ?: 0) > 0
            if ((flags and 0x209L) != 0L) {
                showingZeroProjects = vm?.showingZeroProjects ?: false
                selectEnabled = !showingZeroProjects
            } else {
                showingZeroProjects = false
                selectEnabled = false
            }
            if ((flags and 0x205L) != 0L) {
                selecting = vm?.selecting ?: false
                notSelecting = !selecting
            } else {
                selecting = false
                notSelecting = false
            }
        } else {
            emptyActionText = null
            emptySubtitle = null
            drawable = null
            emptyTitle = null
            processText = null
            selecting = false
            notSelecting = false
            hasFilter = false
            deleteEnabled = false
            selectedCount = 0
            hasSelection = false
            hasProcessable = false
            showingZeroProjects = false
            selectEnabled = false
        }
        // processEnabled is thus hasProcessable and connected; with 2 processable projects and no
        // connection it stays false.
        val connected = if ((flags and 0x800L) != 0L && vm != null) vm.connected else false
        // If only hideState changed to null (bit 0x10), mask 0x209 is not hit and selectEnabled
        // would stay false, so showingZeroProjects is read here to feed filterEnabled.
        if ((flags and 0x40000L) != 0L) {
            if (vm != null) {
                showingZeroProjects = vm.showingZeroProjects
            }
            selectEnabled = !showingZeroProjects
        }
        // For selectedCount 3 the count picks the plural form and is also the format argument.
        var selectedCountText: String? = if ((flags and 0x2000L) != 0L) {
            selectionTool.resources.getQuantityString(R.plurals.projectList_projectsSelected, selectedCount, selectedCount)
        } else null
        val processDirty = (flags and 0x2c1L) != 0L
        val processEnabled = if (processDirty && hasProcessable) connected else false
        val selectionDirty = (flags and 0x221L) != 0L
        if (selectionDirty) {
            // A count of zero uses the no-projects-selected string instead of the plural.
            if (!hasSelection) {
                selectedCountText = selectionTool.resources.getString(R.string.projectList_noProjectsSelected)
            }
            selectedText = selectedCountText
        }
        val filterDirty = (flags and 0x219L) != 0L
        // With a filter active the button stays enabled even when zero projects show; without one
        // it follows selectEnabled.
        val filterEnabled = if (filterDirty) {
            if (!hasFilter) selectEnabled else true
        } else false

        // 0x200 marks a full rebind, which also wires the click listeners.
        if ((flags and 0x200L) != 0L) {
            buttonDelete.setOnClickListener(deleteListener)
            buttonProcess.setOnClickListener(processListener)
            buttonCancelSelection.setOnClickListener(cancelSelectionListener)
            addFab.setOnClickListener(newProjectListener)
            buttonFilter.setOnClickListener(filterListener)
            buttonHelp.setOnClickListener(helpListener)
            buttonSelect.setOnClickListener(selectListener)
            buttonSettings.setOnClickListener(settingsListener)
            // c1_2.j gets a lambda that passes the view to settingsLongClickListener, branch 5,
            // and returns true.
            c1_2.j(buttonSettings) { settingsLongClickListener.onClick(it); true }
            buttonEmptyAction.setOnClickListener(emptyActionListener)
        }
        if ((flags and 0x301L) != 0L) {
            buttonDelete.isEnabled = deleteEnabled
        }
        if (selectionDirty) {
            TextViewBindingAdapter.setText(buttonProcess, processText)
            // A null text becomes an empty string.
            selectionTool.text = selectedText.orEmpty()
        }
        if (processDirty) {
            buttonProcess.isEnabled = processEnabled
        }
        if ((flags and 0x205L) != 0L) {
            // The cancel button gets the opposite value of the other four buttons, and the
            // selection tool is shown only while selecting.
            c1_2.e(buttonCancelSelection, selecting)
            c1_2.e(buttonFilter, notSelecting)
            c1_2.e(buttonHelp, notSelecting)
            c1_2.e(buttonSelect, notSelecting)
            c1_2.e(buttonSettings, notSelecting)
            selectionTool.shown = selecting
        }
        if (filterDirty) {
            buttonFilter.isEnabled = filterEnabled
        }
        if ((flags and 0x211L) != 0L) {
            // Icon, selected state and the three empty-state texts all depend on hideState and are
            // written together.
            buttonFilter.setImageDrawable(drawable)
            buttonFilter.isSelected = hasFilter
            TextViewBindingAdapter.setText(emptyTitleText, emptyTitle)
            TextViewBindingAdapter.setText(emptySubtitleText, emptySubtitle)
            TextViewBindingAdapter.setText(buttonEmptyAction, emptyActionText)
        }
        if ((flags and 0x209L) != 0L) {
            // Select is enabled only when the list is not showing zero projects; the empty layout
            // gets the opposite value.
            buttonSelect.isEnabled = selectEnabled
            c1_2.e(emptyLayout, showingZeroProjects)
        }
    }

    companion object {
        /**
         * Exposed as a static field of ProjectListBinding2; passed to mapBindings so these two
         * views are found by id into slots 14 and 15.
         */
        @JvmField
        val sViewsWithIds: SparseIntArray = SparseIntArray().apply {
            put(R.id.title, 14)
            put(R.id.rv_recyclerview, 15)
        }
    }
}
