/*
 * Binds a five-view capture panel to a CaptureViewModel and sends its button clicks to a
 * ScanBaseActivity. setState registers the state as observable at field index 0, so its property
 * changes reach onFieldChange and set bits in dirtyFlags. setState, setViewModel and invalidateAll
 * also set bits and request a rebind. executeBindings then takes and clears the bits under the
 * lock, derives helper bits from state values, and updates only the views whose masks overlap the
 * changed bits. Clicks arrive in onClick with ids 1 to 4, which reads viewModel and state at click
 * time.
 */
package app.scan.ui

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.view.CollapsiblePanelLayout
import com.google.ar.core.g0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter
import app.scan.CaptureViewModel
import app.scan.ScanBaseActivity
import app.scan.skipAnalysing
import androidx.databinding.ViewDataBinding
import kotlinx.coroutines.launch

class CapturePanelBinding(view: View) :
    ViewDataBinding(null, view, 1), g0_2.Listener {

    @JvmField
    var state: CaptureViewModel? = null
    @JvmField
    var viewModel: ScanBaseActivity? = null

    val clearButton: ImageButton
    val gridToggleButton: ImageButton
    val panelLayout: CollapsiblePanelLayout
    val captureButton: Button
    val saveButton: Button

    /**
     * Bits for pending changes. 1 is the state object and 2 is viewModel. 4, 8, 16, 32, 64 and 128
     * are state field ids 141, 190, 183, 189, 191 and 51. 256 is a full rebind. Bits from 512 up
     * are set only inside executeBindings. It starts at -1, with all bits set, until init calls
     * invalidateAll.
     */
    @JvmField
    var dirtyFlags: Long = -1

    val saveButtonCallback: g0_2
    val clearButtonCallback: g0_2
    val captureButtonCallback: g0_2
    val gridToggleCallback: g0_2

    init {
        // mapBindings fills a five-slot array, and the indices below fix which view each slot
        // holds; a cast throws if a slot holds another view type.
        val os: Array<Any?> = ViewDataBinding.mapBindings(view, 5, null, null)
        clearButton = os[2] as ImageButton
        gridToggleButton = os[1] as ImageButton
        panelLayout = os[0] as CollapsiblePanelLayout
        clearButton.tag = null
        gridToggleButton.tag = null
        captureButton = os[3] as Button
        captureButton.tag = null
        saveButton = os[4] as Button
        saveButton.tag = null
        panelLayout.tag = null
        setRootTag(view)
        // Each callback gets this binding and the onClick id it stands for: 4 save, 2 clear, 3
        // capture, 1 grid toggle.
        saveButtonCallback = g0_2(this, 4)
        clearButtonCallback = g0_2(this, 2)
        captureButtonCallback = g0_2(this, 3)
        gridToggleCallback = g0_2(this, 1)
        // Replaces the -1 start value with 256 alone and schedules the first bind, which also
        // attaches the click listeners.
        invalidateAll()
    }

    /**
     * viewModel is read only in onClick, so bit 2 marks a pending binding but matches none of the
     * masks tested in executeBindings.
     */
    fun setViewModel(vm: ScanBaseActivity?) {
        this.viewModel = vm
        synchronized(this) {
            dirtyFlags = dirtyFlags or 2L
        }
        notifyPropertyChanged(68)
        requestRebind()
    }

    fun setState(state: CaptureViewModel?) {
        // Registering at index 0 is what routes this state's change notifications into
        // onFieldChange.
        updateRegistration(0, state)
        this.state = state
        synchronized(this) {
            dirtyFlags = dirtyFlags or 1L
        }
        notifyPropertyChanged(196)
        requestRebind()
    }

    override fun onClick(view: View?, id: Int) {
        when (id) {
            1 -> {
                val vm = this.viewModel
                val s = this.state
                // Both are needed, and the toggle passes the inverse of showPhotos, e.g. false
                // while photos are shown.
                if (vm != null && s != null) {
                    vm.toggleArView(!s.showPhotos)
                }
            }

            2 -> {
                val vm = this.viewModel
                if (vm != null) {
                    vm.openCaptureList()
                }
            }

            3 -> {
                val vm = this.viewModel
                val s = this.state

                if (s != null) {
                    // In take-more-pictures mode the button pushes Capture render mode only when
                    // the scan state allows capture; otherwise it acts as a back press.
                    if (s.showTakeMorePictures) {
                        if (vm != null && vm.scanState.canCapture()) {
                            vm.pushRenderMode(RenderMode.Capture)
                        }
                    } else if (vm != null) {
                        // desativa o callback só durante a chamada
                        val cb = vm.popRenderModeBackCallback
                        // Turning this callback off lets the dispatcher pass the press to the next
                        // enabled callback, and the finally block restores the previous state even
                        // if onBackPressed throws.
                        val wasEnabled = cb.isEnabled
                        cb.isEnabled = false
                        try {
                            vm.onBackPressedDispatcher.onBackPressed()
                        } finally {
                            vm.popRenderModeBackCallback.isEnabled = wasEnabled
                        }
                    }
                }
            }

            4 -> {
                val vm = this.viewModel
                val project = vm?.currentProject
                if (vm != null && project != null) {
                    // skipAnalysing runs in the activity's lifecycle scope, so it is cancelled
                    // with that lifecycle; the project is fixed at click time.
                    vm.lifecycleScope.launch {
                        vm.skipAnalysing(project)
                    }
                }
            }
        }
    }

    override fun executeBindings() {
        // Taking and clearing the bits in one locked step means changes made during binding leave
        // fresh bits for the next pass.
        var dirtyFlags: Long = synchronized(this) {
            val dirty = this.dirtyFlags
            this.dirtyFlags = 0L
            dirty
        }
        val state = this@CapturePanelBinding.state
        var titleRes: String? = null
        var showPhotos = false
        var hasPhotos = false
        var canEnableSave = false
        // 509 is every observed bit except 2 (1|4|8|16|32|64|128|256), and each inner mask picks
        // the bits one value depends on, e.g. 285 = 256|16|8|4|1.
        if ((dirtyFlags.and(509L)) != 0L) {
            if ((dirtyFlags.and(285L)) != 0L) {
                hasPhotos = (state?.photoCount ?: 0) > 0
                // Helper bits 1024 and 512 record hasPhotos for later blocks; a null state counts
                // as zero photos.
                dirtyFlags =
                    if (hasPhotos) (dirtyFlags or 1024L) else (dirtyFlags or 512L)
            }
            if ((dirtyFlags.and(401L)) != 0L) {
                canEnableSave = state?.enableProcess ?: false
                dirtyFlags =
                    if (canEnableSave) (dirtyFlags or 65536L) else (dirtyFlags or 32768L)
            }
            if ((dirtyFlags.and(321L)) != 0L) {
                val showTakeMorePictures = state?.showTakeMorePictures ?: false
                dirtyFlags =
                    if (showTakeMorePictures) (dirtyFlags or 16384L) else (dirtyFlags or 8192L)
                titleRes = if (showTakeMorePictures) {
                    this.captureButton.resources.getString(R.string.action_takeMorePics)
                } else {
                    this.captureButton.resources.getString(R.string.scan_pro_saveProject)
                }
            }
            if ((dirtyFlags.and(289L)) != 0L) {
                showPhotos = state?.showPhotos ?: false
            }
        }
        var showAlignFailed = false
        var enableCapture = false
        // Bit 65536 is set only when enableProcess was read as true, so showAlignFailed is read
        // only then and enableCapture otherwise stays false.
        if ((dirtyFlags.and(65536L)) != 0L) {
            showAlignFailed = state?.showAlignFailed ?: false
            enableCapture = !showAlignFailed
        }
        var isBusy = false
        // Example: photoCount 3, no point-cloud animation and no align failure give hasPhotos
        // true, isBusy true, isBusy2 true (bit 4096) and enableCapture2 true, so the grid toggle
        // is enabled.
        if ((dirtyFlags.and(1024L)) != 0L) {
            isBusy = !(state?.showPointCloudAnimation ?: false)
        }
        var isBusy2 = false
        if ((dirtyFlags.and(285L)) != 0L) {
            isBusy2 = if (hasPhotos) isBusy else false
            dirtyFlags =
                if (isBusy2) (dirtyFlags or 4096L) else (dirtyFlags or 2048L)
        }
        val canEnableSave2 =
            if ((dirtyFlags.and(401L)) != 0L && canEnableSave) enableCapture else false
        // With bit 4096 set, showAlignFailed is read again from the state; otherwise the value
        // from the 65536 block is reused.
        val enableCapture2 = if ((dirtyFlags.and(4096L)) != 0L) {
            !(state?.showAlignFailed ?: showAlignFailed)
        } else {
            enableCapture
        }
        val enableActions2 =
            if ((dirtyFlags.and(285L)) != 0L && isBusy2) enableCapture2 else false
        if ((dirtyFlags.and(261L)) != 0L) {
            this.clearButton.isEnabled = hasPhotos
        }
        // Listeners are attached only on a full rebind with bit 256, and init ensures one for the
        // first pass.
        if ((dirtyFlags.and(256L)) != 0L) {
            this.clearButton.setOnClickListener(this.clearButtonCallback)
            this.gridToggleButton.setOnClickListener(this.gridToggleCallback)
            c1_2.h(this.captureButton, this.captureButtonCallback)
            c1_2.h(this.saveButton, this.saveButtonCallback)
        }
        if ((dirtyFlags.and(285L)) != 0L) {
            this.gridToggleButton.isEnabled = enableActions2
        }
        if ((dirtyFlags.and(289L)) != 0L) {
            this.gridToggleButton.isSelected = showPhotos
        }
        if ((dirtyFlags.and(321L)) != 0L) {
            TextViewBindingAdapter.setText(this.captureButton, titleRes)
        }
        // Save is enabled only when enableProcess is true and showAlignFailed is false.
        if ((dirtyFlags.and(401L)) != 0L) {
            this.saveButton.isEnabled = canEnableSave2
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return if ((dirtyFlags != 0L)) {
                true
            } else {
                false
            }
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Every mask includes 256, so the next pass refreshes every view and attaches the
            // listeners again.
            dirtyFlags = 256L
        }
        requestRebind()
    }

    /**
     * Only index 0, the state registered in setState, is observed; other indices report no change.
     */
    override fun onFieldChange(fieldIndex: Int, change: Any?, fieldId: Int): Boolean {
        when (fieldIndex) {
            0 -> return onFieldChangeViewModel(change as CaptureViewModel?, fieldId)
        }
        return false
    }

    /**
     * Each field id maps to its own dirty bit, and id 0 (the whole object) sets bit 1, as setState
     * does. Returning true makes the library request a rebind, while any other id returns false
     * and triggers none.
     */
    private fun onFieldChangeViewModel(change: CaptureViewModel?, fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    this.dirtyFlags = dirtyFlags or 0x1L
                }
                return true
            }

            141 -> {
                synchronized(this) {
                    this.dirtyFlags = dirtyFlags or 0x4L
                }
                return true
            }

            190 -> {
                synchronized(this) {
                    this.dirtyFlags = dirtyFlags or 0x8L
                }
                return true
            }

            183 -> {
                synchronized(this) {
                    this.dirtyFlags = dirtyFlags or 0x10L
                }
                return true
            }

            189 -> {
                synchronized(this) {
                    this.dirtyFlags = dirtyFlags or 0x20L
                }
                return true
            }

            191 -> {
                synchronized(this) {
                    this.dirtyFlags = dirtyFlags or 0x40L
                }
                return true
            }

            51 -> {
                synchronized(this) {
                    this.dirtyFlags = dirtyFlags or 0x80L
                }
                return true
            }
        }
        return false
    }
}
