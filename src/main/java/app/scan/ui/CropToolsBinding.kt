/*
 * Binds a crop-tools panel of two buttons, a slider and a value label to a bounding-box settings
 * model, a renderer listener and several text and flag inputs. Each setter stores its input, ORs
 * its own bit into dirtyFlags under the object's lock and requests a rebind. executeBindings then
 * takes and clears those bits under the same lock and updates only the views whose bits are set.
 * Slider changes write a negated rotation into the view model, and the slider's adapted callback
 * passes values to the item model's onScale. The slider and secondary-button listeners are
 * attached only when the 0x100 bit is set.
 */
package app.scan.ui

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui2.ValueChangeListener
import java.util.function.Consumer
import app.scene.BoundingBoxSettings
import app.scene.RendererListener
import app.ui2.SliderCallbackAdapter
import com.evrivel.realityscan.R
import com.evrivel.realityscan.view.CollapsiblePanelLayout
import com.evrivel.realityscan.view.DiscreetSlider
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter
import com.google.ar.core.g0_2
import androidx.databinding.ViewDataBinding

class CropToolsBinding private constructor(
    rootView: View,
    fields: Array<Any?>,
) : CollapsiblePanelBinding(
    null,
    rootView,
    fields[0] as CollapsiblePanelLayout,
    fields[2] as DiscreetSlider,
    fields[1] as TextView,
), g0_2.Listener {

    // One bit per binding input that still has to be applied; 0x100 requests a full rebind.
    var dirtyFlags: Long = -1L
    /**
     * Slots 0 to 2 of fields go to the base panel's layout, value text and slider, and slots 3 and
     * 4 are these buttons.
     */
    val primaryButton: Button = fields[3] as Button
    val secondaryButton: Button = fields[4] as Button

    val mCallback1 // Slider: the value at release goes to the item model
        : Consumer<Float> = Consumer { value -> itemModel?.onScale(value) }
    val mCallback2 // Slider: each value change
        : ValueChangeListener = ValueChangeListener { value, _ -> onSliderValueChanged(2, value) }
    /**
     * These inputs are read only by executeBindings, and each has its own dirty bit: expanded 4,
     * primaryText 0x80, secondaryText 0x40.
     */
    private var expanded: Boolean? = null
    private var primaryText: String? = null
    private var secondaryText: String? = null
    val mCallback0 // Button
        : g0_2 = g0_2(this, 3)

    /**
     * mapBindings returns an array of 6 views, and viewsWithIds puts the view with
     * R.id.layout_cropTools in slot 5.
     */
    constructor(rootView: View) : this(rootView, ViewDataBinding.mapBindings(rootView, 6, null, viewsWithIds))

    init {
        val layout = fields[5] as ConstraintLayout
        primaryButton.tag = null
        secondaryButton.tag = null
        panelLayout.tag = null
        slider.tag = null
        valueText.tag = null
        setRootTag(rootView)
        // This replaces the initial -1 in dirtyFlags with 0x100 alone, so the first
        // executeBindings does a full bind, which includes attaching the slider and
        // secondary-button listeners.
        invalidateAll()
    }

    override fun setViewModel(value: BoundingBoxSettings?) {
        // The model is observed as local field 0, so its change events arrive in onFieldChange
        // with localFieldId 0.
        updateRegistration(0, value)
        this.viewModel = value
        synchronized(this) { dirtyFlags = dirtyFlags or 1L }
        notifyPropertyChanged(196)
        requestRebind()
    }

    override fun setItemModel(value: RendererListener?) {
        this.itemModel = value
        synchronized(this) { dirtyFlags = dirtyFlags or 0x10L }
        notifyPropertyChanged(68)
        requestRebind()
    }

    override fun setClickListener(value: g0_2?) {
        this.clickListener = value
        synchronized(this) { dirtyFlags = dirtyFlags or 2L }
        notifyPropertyChanged(169)
        requestRebind()
    }

    override fun setExpanded(value: Boolean?) {
        this.expanded = value
        synchronized(this) { dirtyFlags = dirtyFlags or 4L }
        notifyPropertyChanged(1)
        requestRebind()
    }

    /** The subtitle is the primary button's text. */
    override fun setSubtitle(value: String?) {
        this.primaryText = value
        synchronized(this) { dirtyFlags = dirtyFlags or 0x80L }
        notifyPropertyChanged(170)
        requestRebind()
    }

    override fun setTitle(value: String?) {
        this.title = value
        synchronized(this) { dirtyFlags = dirtyFlags or 8L }
        notifyPropertyChanged(165)
        requestRebind()
    }

    /** The unit is the secondary button's text. */
    override fun setUnit(value: String?) {
        this.secondaryText = value
        synchronized(this) { dirtyFlags = dirtyFlags or 0x40L }
        notifyPropertyChanged(2)
        requestRebind()
    }

    /**
     * idx is ignored and the model rotation is the negated slider value, so a slider at 30 sets
     * bbRotation to -30; nothing happens while viewModel is null.
     */
    fun onSliderValueChanged(idx: Int, value: Float) {
        viewModel?.bbRotation = -value
    }

    override fun onClick(owner: View, idx: Int) {
        itemModel?.onStart2()
    }

    override fun executeBindings() {
        var dirty: Long
        // The setters mark bits under this same lock, so a setter running after this block leaves
        // its bit for the next pass and is not lost.
        synchronized(this) {
            dirty = dirtyFlags
            dirtyFlags = 0L
        }
        val clickListener: View.OnClickListener? = this.clickListener
        val expanded = this.expanded
        val title = this.title
        val secondaryText = this.secondaryText
        val primaryText = this.primaryText
        var primaryVisible = false
        // safeUnbox turns a null expanded into false, and the value is computed only when bit 4 or
        // the full-rebind bit is set.
        val secondaryEnabled = if ((dirty and 0x104L) != 0L) ViewDataBinding.safeUnbox(expanded) else false
        val enabledDirty = dirty and 0x120L
        if (enabledDirty != 0L && enabledDirty != 0L) {
            dirty = dirty or 0x800L
        }
        // 0x182 covers the click listener, the primary text and full rebind, because primary
        // visibility needs both inputs. After setSubtitle("Reset") with a click listener already
        // set, dirty is 0x80, hasPrimaryText is true, 0x400 is set and primaryVisible comes out
        // true; a null subtitle leaves it false.
        val primaryTextDirty = dirty and 0x182L
        val hasPrimaryText: Boolean
        if (primaryTextDirty != 0L) {
            hasPrimaryText = primaryText != null
            if (primaryTextDirty != 0L) {
                if (hasPrimaryText) {
                    dirty = dirty or 0x400L
                } else {
                    dirty = dirty or 0x200L
                }
            }
        } else {
            hasPrimaryText = false
        }
        val hasClickListener = (dirty and 0x400L) != 0L && clickListener != null
        val primaryEnabledDirty = 0x120L and dirty
        val primaryEnabled = primaryEnabledDirty != 0L
        val primaryVisibleDirty = dirty and 0x182L
        if (primaryVisibleDirty != 0L && hasPrimaryText) {
            primaryVisible = hasClickListener
        }

        // 0x180 is the primary text bit or full rebind.
        if ((dirty and 0x180L) != 0L) {
            TextViewBindingAdapter.setText(primaryButton, primaryText)
        }
        if (primaryEnabledDirty != 0L) {
            primaryButton.isEnabled = primaryEnabled
        }
        if ((0x102L and dirty) != 0L) {
            c1_2.h(primaryButton, clickListener)
        }
        if (primaryVisibleDirty != 0L) {
            c1_2.e(primaryButton, primaryVisible)
        }
        // 0x140 is the secondary text bit or full rebind; 0x108 below is the title bit or full
        // rebind, and the title goes to valueText.
        if ((0x140L and dirty) != 0L) {
            TextViewBindingAdapter.setText(secondaryButton, secondaryText)
        }
        if ((dirty and 0x104L) != 0L) {
            secondaryButton.isEnabled = secondaryEnabled
        }
        // mCallback1 is wrapped in a SliderCallbackAdapter before going on scrollListeners, while
        // mCallback2 goes on listeners directly.
        if ((0x100L and dirty) != 0L) {
            c1_2.h(secondaryButton, mCallback0)
            this.slider.listeners.add(mCallback2)
            val slider = this.slider
            val listener = mCallback1
            val adapter = SliderCallbackAdapter(listener)
            slider.scrollListeners.add(adapter)
        }
        if ((dirty and 0x108L) != 0L) {
            TextViewBindingAdapter.setText(valueText, title)
        }
    }

    /**
     * This is true while any bit, including 0x100, still waits for executeBindings.
     */
    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 0x100L }
        requestRebind()
    }

    /**
     * Only local field 0, the view model registered in setViewModel, is handled, and any other id
     * reports no change.
     */
    override fun onFieldChange(localFieldId: Int, receiver: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> return onChangeViewModel(receiver as BoundingBoxSettings?, fieldId)
        }
        return false
    }

    private fun onChangeViewModel(viewModel: BoundingBoxSettings?, fieldId: Int): Boolean {
        // Only fieldId 0 marks bit 1; other property ids from the model return false and leave
        // dirtyFlags untouched.
        if (fieldId == 0) {
            synchronized(this) { dirtyFlags = dirtyFlags or 1L }
            return true
        }
        return false
    }

    companion object {
        @JvmField
        val viewsWithIds = SparseIntArray()

        init {
            // Slot 5 matches the ConstraintLayout cast from fields[5] in init.
            viewsWithIds.put(R.id.layout_cropTools, 5)
        }
    }
}
