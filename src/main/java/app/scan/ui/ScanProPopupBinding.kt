/*
 * Shows and toggles three capture options in a popup: flash, torch and focus peak. executeBindings
 * marks each button selected from the CaptureControls getters. onClick takes the opposite of the
 * current value, dismisses the popup and writes the new value through the scan state of the
 * holder's ScanProActivity. Field changes from the observed CaptureControls set bits that pick
 * which buttons are refreshed; the popup holder is read only on click. Flash and torch are kept
 * exclusive by writing false to one whenever the other is toggled.
 */
package app.scan.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.camera5.CaptureControls
import app.popup.FilterPopupHolder
import app.popupmenu.BasePopupHolder
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.google.ar.core.g0_2

/**
 * Binding for the capture popup's flash, torch and focus-peak buttons. Dirty bits: 0x1 view model,
 * 0x2 event handler, 0x4 field 60, 0x8 field 214, 0x10 field 63, 0x20 full refresh.
 */
class ScanProPopupBinding private constructor(view: View, bindings: Array<Any?>) :
    ViewDataBinding(null, view, 1),
    g0_2.Listener {

    @JvmField
    var mViewModel: CaptureControls? = null

    @JvmField
    var mPopupHolder: BasePopupHolder? = null

    /**
     * Starts at -1, but init's invalidateAll leaves only 0x20, which every mask in executeBindings
     * includes.
     */
    @JvmField
    var mDirtyFlags = -1L

    /** The camera state the buttons show and toggle: observed, so the buttons follow its changes. */
    var cameraState: CaptureControls?
        get() = mViewModel
        set(value) {
            // Slot 0 is the one onFieldChange handles, so change reports from the new value mark
            // the buttons dirty.
            updateRegistration(0, value)
            mViewModel = value
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            notifyPropertyChanged(196)
            requestRebind()
        }

    /** The popup to close and the activity whose state the buttons change. */
    var eventHandler: BasePopupHolder?
        get() = mPopupHolder
        set(value) {
            // Not registered for changes, and the 0x2 bit set here matches no mask in
            // executeBindings, so setting it updates no view.
            mPopupHolder = value
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2L
            }
            notifyPropertyChanged(68)
            requestRebind()
        }

    @JvmField
    val flashButton: ImageButton

    @JvmField
    val torchButton: ImageButton

    @JvmField
    val focusPeakButton: ImageButton

    /**
     * Ids: 1 flash, 2 torch, 3 focus peak, matching the branches of onClick and the buttons that
     * executeBindings wires.
     */
    @JvmField
    val mSecondListener: g0_2

    @JvmField
    val mThirdListener: g0_2

    @JvmField
    val mFirstListener: g0_2

    /**
     * Four slots: index 0 is the root LinearLayout and indices 1 to 3 are the buttons.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(view, 4, null, null))

    init {
        (bindings[0] as LinearLayout).setTag(null)
        flashButton = bindings[1] as ImageButton
        flashButton.setTag(null)
        torchButton = bindings[2] as ImageButton
        torchButton.setTag(null)
        focusPeakButton = bindings[3] as ImageButton
        focusPeakButton.setTag(null)
        setRootTag(view)
        mSecondListener = g0_2(this, 2)
        mThirdListener = g0_2(this, 3)
        mFirstListener = g0_2(this, 1)
        invalidateAll()
    }

    /**
     * Field 60 feeds the flash mask 0x25, 214 the torch mask 0x29 and 63 the focus-peak mask 0x31.
     * Id 0 marks all three; other ids return false.
     */
    private fun onChangeViewModel(viewModel: CaptureControls?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
        if (fieldId == 60) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        }
        if (fieldId == 214) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        }
        if (fieldId == 63) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x10L
            }
            return true
        }
        return false
    }

    /**
     * Each branch needs both the holder and the view model, or the click is ignored. The casts
     * require popupHolder to be a FilterPopupHolder whose popupWindow is a PopupWindow, and
     * activity to be a ScanProActivity; otherwise they throw. The new value is read from
     * mViewModel, not from the scanState it is written to.
     */
    override fun onClick(view: View, id: Int) {
        if (id != 1) {
            if (id != 2) {
                if (id == 3) {
                    val holder = mPopupHolder
                    val viewModel = mViewModel
                    if (holder != null && viewModel != null) {
                        val focusPeakActive = !viewModel.isFocusPeakActive()
                        ((holder.popupHolder as FilterPopupHolder).popupWindow as PopupWindow).dismiss()
                        val scanState = (holder.activity as ScanProActivity).scanState
                        scanState.focusPeakActiveDelegate.setValue(scanState, CaptureControls.delegatedProperties[11], focusPeakActive)
                        return
                    }
                }
            } else {
                val holder = mPopupHolder
                val viewModel = mViewModel
                if (holder != null && viewModel != null) {
                    // Example: with flash on and torch off, a torch tap gives torchActive = true.
                    // Flash is written false, then torch true, so only the torch is on.
                    val torchActive = !viewModel.isTorchActive()
                    val scanState = (holder.activity as ScanProActivity).scanState
                    ((holder.popupHolder as FilterPopupHolder).popupWindow as PopupWindow).dismiss()
                    val flashActive = scanState.flashActiveDelegate
                    val properties = CaptureControls.delegatedProperties
                    flashActive.setValue(scanState, properties[9], false)
                    scanState.torchActiveDelegate.setValue(scanState, properties[10], torchActive)
                    return
                }
            }
        } else {
            val holder = mPopupHolder
            val viewModel = mViewModel
            if (holder != null && viewModel != null) {
                // The torch is cleared first. Tapping flash while it is on writes false to both,
                // leaving both off.
                val flashActive = !viewModel.isFlashActive()
                val scanState = (holder.activity as ScanProActivity).scanState
                ((holder.popupHolder as FilterPopupHolder).popupWindow as PopupWindow).dismiss()
                val torchActive = scanState.torchActiveDelegate
                val properties = CaptureControls.delegatedProperties
                torchActive.setValue(scanState, properties[10], false)
                scanState.flashActiveDelegate.setValue(scanState, properties[9], flashActive)
                return
            }
        }
    }

    /**
     * Zeroes the bits under the lock in one step. Each getter is called only when its mask hits;
     * with no view model the value stays false and the button shows unselected.
     */
    override fun executeBindings() {
        val dirtyFlags = synchronized(this) {
            val flags = mDirtyFlags
            mDirtyFlags = 0L
            flags
        }
        val viewModel = mViewModel
        var flashActive: Boolean
        var torchActive: Boolean
        var focusPeakActive: Boolean
        if ((dirtyFlags and 0x25L) != 0L) {
            flashActive = false
            if (viewModel != null)
                flashActive = viewModel.isFlashActive()
        } else {
            flashActive = false
        }
        if ((dirtyFlags and 0x29L) != 0L) {
            torchActive = false
            if (viewModel != null)
                torchActive = viewModel.isTorchActive()
        } else {
            torchActive = false
        }
        if ((dirtyFlags and 0x31L) != 0L) {
            focusPeakActive = false
            if (viewModel != null)
                focusPeakActive = viewModel.isFocusPeakActive()
        } else {
            focusPeakActive = false
        }
        // 0x20 is only set by invalidateAll, so the listeners are attached once
        if ((dirtyFlags and 0x20L) != 0L) {
            flashButton.setOnClickListener(mFirstListener)
            torchButton.setOnClickListener(mSecondListener)
            focusPeakButton.setOnClickListener(mThirdListener)
        }
        if ((dirtyFlags and 0x25L) != 0L)
            flashButton.setSelected(flashActive)
        if ((dirtyFlags and 0x29L) != 0L)
            torchButton.setSelected(torchActive)
        if ((dirtyFlags and 0x31L) != 0L)
            focusPeakButton.setSelected(focusPeakActive)
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    /**
     * Replaces any pending bits with 0x20 and asks for a rebind. Since 0x20 is in every mask, the
     * next pass refreshes all three buttons and attaches the listeners.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 32L
        }
        requestRebind()
    }

    /**
     * Only slot 0, the CaptureControls set through cameraState, is observed.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        if (localFieldId != 0)
            return false
        return onChangeViewModel(obj as CaptureControls?, fieldId)
    }

    companion object {
        /**
         * Inflates view_contextmenu_camera with no parent and attachToRoot false, so the caller
         * must place the root view itself. Clicks do nothing until both cameraState and
         * eventHandler are set.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ScanProPopupBinding =
            DataBindingUtil.inflate(inflater, R.layout.view_contextmenu_camera, null, false)

        @JvmField
        val sViewsWithIds: Int

        init {
            sViewsWithIds = 0
        }
    }
}
