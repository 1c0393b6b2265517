/*
 * Connects a mesh-tool panel to a ProjectDetailViewModel and a ProjectDetailActivity. Eight
 * listeners, built in init with ids 1 to 8, all call onClick. onClick either toggles the view
 * model's selection tool and operation or launches mesh tasks in the activity's lifecycleScope.
 * Field changes from the registered view model only set bits in mDirtyFlags; the rebind that
 * follows runs executeBindings, which clears the bits and updates only the button states those
 * bits cover. The activity is stored but not observed, so it matters only when a button is
 * clicked.
 */
package app.scan.ui

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.dravitix.DeleteOperation
import app.dravitix.SaveOperation
import androidx.databinding.ViewDataBinding
import app.dravitix.MeshData
import app.ui2.FreehandMode
import app.ui2.RectangleMode
import app.project.ui.ProjectDetailCallback
import app.project.ui.ProjectDetailTask2
import app.project.ui.ProjectDetailViewModel
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import com.evrivel.realityscan.view.CollapsiblePanelLayout
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import com.google.ar.core.g0_2

/**
 * Binding for the mesh-tool controls panel. All eight buttons share onClick, and each listener
 * carries the id it reports. Dirty bits: 0x1 view model, 0x2 activity, 0x4 field 119, 0x8 field
 * 107, 0x10 field 108, 0x20 full refresh.
 */
class ProjectDetailControlsBinding private constructor(view: View, bindings: Array<Any?>) :
    PanelBaseBinding(
        null,
        view,
        bindings[6] as ImageButton,
        bindings[3] as ImageButton,
        bindings[8] as ImageButton,
        bindings[1] as ImageButton,
        bindings[2] as ImageButton,
        bindings[7] as ImageButton,
        bindings[4] as ImageButton,
        bindings[0] as CollapsiblePanelLayout
    ),
    g0_2.Listener {

    /**
     * Pending-update bits, set under the lock and taken and cleared in one step by
     * executeBindings. The starting -1 (every bit) is replaced by 0x20 when init calls
     * invalidateAll.
     */
    @JvmField
    var mDirtyFlags = -1L

    @JvmField
    val rootPanel: LinearLayout

    @JvmField
    val confirmButton: Button

    /**
     * Ids as built in init and handled by onClick: 6 toggles SUB, 4 runs task 11, 2 toggles
     * RectangleMode, 8 saves, 7 runs task 10, 5 toggles ADD, 3 runs task 9 on the selection, 1
     * toggles FreehandMode.
     */
    @JvmField
    val mSubtractListener: g0_2

    @JvmField
    val mAddConfirmListener: g0_2

    @JvmField
    val mUndoListener: g0_2

    @JvmField
    val mConfirmTouchListener: g0_2

    @JvmField
    val mRedoListener: g0_2

    @JvmField
    val mAddModeListener: g0_2

    @JvmField
    val mDeleteListener: g0_2

    @JvmField
    val mSelectOneListener: g0_2

    /**
     * mapBindings fills an 11-slot array, indices 0 to 10; sViewsWithIds places the
     * layout_controls view at index 10.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(view, 11, null, sViewsWithIds))

    init {
        // Index 10 is only cast here, not kept, so construction throws if that view is not a
        // ConstraintLayout.
        bindings[10] as ConstraintLayout
        buttonOne.setTag(null)
        buttonTwo.setTag(null)
        buttonThree.setTag(null)
        buttonFour.setTag(null)
        buttonFive.setTag(null)
        buttonSix.setTag(null)
        buttonSeven.setTag(null)
        rootPanel = bindings[5] as LinearLayout
        rootPanel.setTag(null)
        confirmButton = bindings[9] as Button
        confirmButton.setTag(null)
        panelLayout.setTag(null)
        setRootTag(view)
        mSubtractListener = g0_2(this, 6)
        mAddConfirmListener = g0_2(this, 4)
        mUndoListener = g0_2(this, 2)
        mConfirmTouchListener = g0_2(this, 8)
        mRedoListener = g0_2(this, 7)
        mAddModeListener = g0_2(this, 5)
        mDeleteListener = g0_2(this, 3)
        mSelectOneListener = g0_2(this, 1)
        invalidateAll()
    }

    /**
     * A report for id 0 marks everything the view model drives. Field 119 feeds the 0x25 mask
     * (enabled state), 107 the 0x29 mask (active tool) and 108 the 0x31 mask (operation).
     * Returning false tells the caller nothing here depends on the field.
     */
    private fun onChangeViewModel(viewModel: ProjectDetailViewModel?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
        if (fieldId == 119) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        }
        if (fieldId == 107) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        }
        if (fieldId == 108) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
            }
            return true
        }
        return false
    }

    /**
     * With no view model or activity, a click does nothing; ids outside 1 to 8 are ignored.
     */
    override fun onClick(view: View, id: Int) {
        when (id) {
            // A second click on an active FreehandMode clears meshToolActive to null; otherwise
            // FreehandMode replaces any active tool, RectangleMode included.
            1 -> {
                val viewModel = mViewModel
                if (viewModel != null) {
                    if (viewModel.meshToolActive is FreehandMode) {
                        viewModel.meshToolActive = null
                        return
                    }
                    viewModel.meshToolActive = FreehandMode
                }
            }
            2 -> {
                val viewModel = mViewModel
                if (viewModel != null) {
                    if (viewModel.meshToolActive is RectangleMode) {
                        viewModel.meshToolActive = null
                        return
                    }
                    viewModel.meshToolActive = RectangleMode
                    return
                }
            }
            // Runs only when the undo manager's mesh data holds a non-empty selection.
            // meshToolsWorking is set before the launch, so it is already true when the task
            // starts. invokeOnCompletion passes ProjectDetailCallback null on normal completion,
            // or the failure or cancellation cause.
            3 -> {
                val activity = mActivity
                if (activity != null) {
                    val undoManager = activity.undoManager
                    if (undoManager != null) {
                        val meshData: MeshData? = undoManager.meshData
                        if (meshData != null) {
                            val selection = meshData.selection
                            if (selection != null && !selection.isEmpty()) {
                                activity.state.meshToolsWorking = true
                                activity.lifecycleScope.launch { ProjectDetailTask2(activity, 9).run() }
                                    .invokeOnCompletion { ProjectDetailCallback(activity, 6)(it) }
                                return
                            }
                        }
                    }
                }
            }
            // Same pattern, guarded by a non-empty undoStack; with a null or empty stack nothing
            // is launched.
            4 -> {
                val activity = mActivity
                if (activity != null) {
                    val undoManager = activity.undoManager
                    if (undoManager != null) {
                        val history = undoManager.undoStack
                        if (history != null && !history.isEmpty()) {
                            activity.state.meshToolsWorking = true
                            activity.lifecycleScope.launch { ProjectDetailTask2(activity, 11).run() }
                                .invokeOnCompletion { ProjectDetailCallback(activity, 2)(it) }
                            return
                        }
                    }
                }
            }
            // ADD and SUB toggle against SET. Clicking ADD while ADD is set returns to SET;
            // clicking it while SUB is set switches straight to ADD.
            5 -> {
                val viewModel = mViewModel
                if (viewModel != null) {
                    if (viewModel.meshToolOperation == SelectionOperation.ADD) {
                        viewModel.meshToolOperation = SelectionOperation.SET
                        return
                    }
                    viewModel.meshToolOperation = SelectionOperation.ADD
                    return
                }
            }
            6 -> {
                val viewModel = mViewModel
                if (viewModel != null) {
                    if (viewModel.meshToolOperation == SelectionOperation.SUB) {
                        viewModel.meshToolOperation = SelectionOperation.SET
                        return
                    }
                    viewModel.meshToolOperation = SelectionOperation.SUB
                    return
                }
            }
            // Guarded only by the activity, so task 10 runs on every click.
            7 -> {
                val activity = mActivity
                if (activity != null) {
                    activity.state.meshToolsWorking = true
                    activity.lifecycleScope.launch { ProjectDetailTask2(activity, 10).run() }
                        .invokeOnCompletion { ProjectDetailCallback(activity, 7)(it) }
                    return
                }
            }
            // Both the undo manager and localProject must exist, or the click returns before
            // meshToolsWorking is set.
            8 -> {
                val activity = mActivity
                if (activity != null) {
                    val undoManager = activity.undoManager ?: return
                    val localProject = activity.localProject ?: return
                    activity.state.meshToolsWorking = true
                    // takeLastWhile keeps the operations after the most recent SaveOperation, or
                    // the whole stack if there is none. A new SaveOperation is recorded only when
                    // that tail holds a DeleteOperation. Example: [Delete, Save, Select, Delete]
                    // gives the tail [Select, Delete], so one is recorded; [Delete, Save] gives an
                    // empty tail, so none is.
                    activity.lifecycleScope.launch {
                        // The deletions since the last save reach the model as a new scene first, then the
                        // session is saved into the model file of localProject.
                        if (undoManager.undoStack.takeLastWhile { it !is SaveOperation }.any { it is DeleteOperation }) undoManager.recordOperation(SaveOperation())
                        undoManager.save()
                        }.invokeOnCompletion { ProjectDetailCallback(activity, 4)(it) }
                    return
                }
            }
            else -> return
        }
    }

    /**
     * Reading and zeroing the bits in one locked step means a change that arrives during the view
     * updates sets fresh bits for the next pass. Masks: 0x25 = 0x20|0x4|0x1, 0x29 = 0x20|0x8|0x1,
     * 0x31 = 0x20|0x10|0x1, and 0x3d is their union. 0x2 is in none of them, so setting the
     * activity updates no view.
     */
    override fun executeBindings() {
        val dirtyFlags = synchronized(this) {
            val flags = mDirtyFlags
            mDirtyFlags = 0L
            flags
        }
        val viewModel = mViewModel
        var enabled = false
        val subtractSelected: Boolean
        val addSelected: Boolean
        val freehandSelected: Boolean
        val rectangleSelected: Boolean
        val toolActive: Boolean
        if ((0x3dL and dirtyFlags) != 0L) {
            if ((dirtyFlags and 0x31L) != 0L) {
                val operation = viewModel?.meshToolOperation
                subtractSelected = operation == SelectionOperation.SUB
                addSelected = operation == SelectionOperation.ADD
            } else {
                subtractSelected = false
                addSelected = false
            }
            if ((dirtyFlags and 0x25L) != 0L) {
                // With no view model, modelOperationRunning falls back to false, so the buttons
                // are enabled. While it is true, all eight buttons are disabled.
                enabled = !(viewModel?.modelOperationRunning ?: false)
            }
            if ((dirtyFlags and 0x29L) != 0L) {
                val tool = viewModel?.meshToolActive
                toolActive = tool != null
                freehandSelected = tool is FreehandMode
                rectangleSelected = tool is RectangleMode
            } else {
                freehandSelected = false
                rectangleSelected = false
                toolActive = false
            }
        } else {
            freehandSelected = false
            subtractSelected = false
            addSelected = false
            toolActive = false
            rectangleSelected = false
        }
        if ((0x25L and dirtyFlags) != 0L) {
            buttonOne.setEnabled(enabled)
            buttonTwo.setEnabled(enabled)
            buttonThree.setEnabled(enabled)
            buttonFour.setEnabled(enabled)
            buttonFive.setEnabled(enabled)
            buttonSix.setEnabled(enabled)
            buttonSeven.setEnabled(enabled)
            confirmButton.setEnabled(enabled)
        }
        // 0x20 is only set by invalidateAll, so the listeners are attached once
        if ((0x20L and dirtyFlags) != 0L) {
            // buttonOne gets id 5, buttonTwo 3, buttonThree 7, buttonFour 1, buttonFive 2,
            // buttonSix 6, buttonSeven 4. The confirm button is passed with the id-8 listener to
            // c1_2.h.
            buttonOne.setOnClickListener(mAddModeListener)
            buttonTwo.setOnClickListener(mDeleteListener)
            buttonThree.setOnClickListener(mRedoListener)
            buttonFour.setOnClickListener(mSelectOneListener)
            buttonFive.setOnClickListener(mUndoListener)
            buttonSix.setOnClickListener(mSubtractListener)
            buttonSeven.setOnClickListener(mAddConfirmListener)
            c1_2.h(confirmButton, mConfirmTouchListener)
        }
        // addSelected and subtractSelected compare one operation value, so buttonOne and buttonSix
        // are never both selected.
        if ((dirtyFlags and 0x31L) != 0L) {
            buttonOne.setSelected(addSelected)
            buttonSix.setSelected(subtractSelected)
        }
        if ((dirtyFlags and 0x29L) != 0L) {
            buttonFour.setSelected(freehandSelected)
            buttonFive.setSelected(rectangleSelected)
            c1_2.e(rootPanel, toolActive)
        }
    }

    /**
     * True whenever any bit is set, including the 0x2 bit, which leads to no view update.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    /**
     * Overwrites rather than ORs the bits. Pending field bits are dropped, but 0x20 is in every
     * mask, so the next pass refreshes everything anyway.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 32L
        }
        requestRebind()
    }

    /**
     * Only slot 0, the view model registered in setViewModel, is observed; reports for any other
     * slot return false.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        if (localFieldId != 0)
            return false
        return onChangeViewModel(obj as ProjectDetailViewModel?, fieldId)
    }

    /**
     * Stored without updateRegistration, so later changes inside the activity never trigger a
     * rebind.
     */
    override fun setActivity(activity: ProjectDetailActivity?) {
        mActivity = activity
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        notifyPropertyChanged(68)
        requestRebind()
    }

    override fun setViewModel(viewModel: ProjectDetailViewModel?) {
        // Points slot 0 at the new view model, replacing the one observed before, so onFieldChange
        // follows it from now on.
        updateRegistration(0, viewModel)
        mViewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyPropertyChanged(196)
        requestRebind()
    }

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.layout_controls, 10)
        }
    }
}
