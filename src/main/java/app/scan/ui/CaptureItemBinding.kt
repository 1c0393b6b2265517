/*
 * Binds one capture row to its views. Setters store a value, OR a bit into dirtyFlags under the
 * lock and request a rebind. executeBindings later takes and clears those bits and updates only
 * the views whose bit, or the full-rebind bit 0x4000 set from init, is present. Three inputs
 * combine into showBadge, which is true only when the capture is uploaded or has an update and the
 * row is not in selection mode. Views come from a 13-slot array built by mapBindings, with slot 10
 * found through sViewsWithIds.
 */
package app.scan.ui

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import com.evrivel.realityscan.R
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.CompoundButtonBindingAdapter
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.appcompat.content.res.AppCompatResources

/**
 * The parent constructor receives slots 8, 10, 3 and 4; the other views used here are read from
 * the same array into the fields below.
 */
class CaptureItemBinding private constructor(
    root: View,
    bindings: Array<out Any?>
) : TextItemBinding(
    null,
    root,
    bindings[8] as ImageView,
    bindings[10] as ImageView,
    bindings[3] as TextView,
    bindings[4] as TextView
) {
    // One bit per bound value; 0x4000 requests a full rebind.
    var dirtyFlags: Long = -1L

    val rootContainer: ConstraintLayout = bindings[0] as ConstraintLayout

    val contentLayout: ConstraintLayout = bindings[1] as ConstraintLayout

    val titleText: TextView = bindings[2] as TextView

    val footerTextView: TextView = bindings[5] as TextView

    val labelText: TextView = bindings[6] as TextView

    val thumbnailImage: ImageView = bindings[7] as ImageView

    val selectionCheckBox: CheckBox = bindings[9] as CheckBox

    /**
     * mapBindings walks the root hierarchy into 13 slots, and views whose id is listed in
     * sViewsWithIds land at the mapped index.
     */
    constructor(root: View) : this(root, ViewDataBinding.mapBindings(root, 13, null, sViewsWithIds))

    init {
        // Tags are cleared on every bound view, and setRootTag then marks the root with this
        // binding.
        primaryIcon.tag = null
        rootContainer.tag = null
        contentLayout.tag = null
        titleText.tag = null
        footerTextView.tag = null
        labelText.tag = null
        thumbnailImage.tag = null
        selectionCheckBox.tag = null
        primaryLabel.tag = null
        secondaryLabel.tag = null
        setRootTag(root)
        // Replaces the -1 start value with just 0x4000, so the first executeBindings pass runs
        // every view update once.
        invalidateAll()
    }

    /**
     * The value is stored in errorText, and bit 0x100 makes primaryLabel refresh.
     */
    override fun setPrimaryText(value: String?) {
        errorText = value
        // The lock guards dirtyFlags against executeBindings, which reads and clears it under the
        // same monitor.
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x100L
        }
        notifyPropertyChanged(150)
        requestRebind()
    }

    /**
     * The value is stored in footerText, and bit 4 makes footerTextView refresh; labelText is
     * instead fed from secondaryText under bit 8.
     */
    override fun setSecondaryText(value: String?) {
        footerText = value
        synchronized(this) {
            dirtyFlags = dirtyFlags or 4L
        }
        notifyPropertyChanged(153)
        requestRebind()
    }

    /**
     * The value is stored in hintText, and bit 0x1000 makes secondaryLabel refresh.
     */
    override fun setHint(value: String?) {
        hintText = value
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1000L
        }
        notifyPropertyChanged(155)
        requestRebind()
    }

    /**
     * Bits are snapshotted and cleared under the lock, so a setter that runs during the pass sets
     * fresh bits for the next pass instead of losing them.
     */
    public override fun executeBindings() {
        var dirty: Long
        synchronized(this) {
            dirty = dirtyFlags
            dirtyFlags = 0L
        }
        val checkedValue = this.primaryEnabled
        val uploadedValue = this.secondaryEnabled
        val footer = this.footerText
        val labelValue = this.secondaryText
        val rowClickListener = this.primaryStyle
        val titleValue = this.primaryText
        val rowLongClickListener = this.primaryModel
        val selectionModeValue = this.checked
        val error = this.errorText
        // safeUnbox turns a null iconResId into 0, which gives the label a transparent tint.
        val labelColorValue = ViewDataBinding.safeUnbox(this.iconResId)
        val checkBoxClickListener = this.itemModel
        val updateAvailableValue = this.tertiaryEnabled
        val secondary = this.hintText
        val iconClickListener = this.secondaryStyle

        var isChecked = false
        if (dirty and 0x4001L != 0L) {
            isChecked = ViewDataBinding.safeUnbox(checkedValue)
        }
        var isUploaded = false
        // 0x4882 covers every input of badge visibility: the uploaded flag (2), selection mode
        // (0x80), the update flag (0x800) and the full-rebind bit.
        if (dirty and 0x4882L != 0L) {
            isUploaded = ViewDataBinding.safeUnbox(uploadedValue)
            dirty = dirty or (if (isUploaded) 0x10000L else 0x8000L)
        }
        var isSelecting = false
        var notSelecting = false
        var iconActive = false
        if (dirty and 0x4080L != 0L) {
            isSelecting = ViewDataBinding.safeUnbox(selectionModeValue)
            notSelecting = !isSelecting
            iconActive = notSelecting
        }
        var hasBadge = false
        var badgeDrawable: Drawable? = null
        // The badge drawable depends only on the update flag: the update drawable when an update
        // is available, the view drawable otherwise.
        if (dirty and 0x4800L != 0L) {
            hasBadge = ViewDataBinding.safeUnbox(updateAvailableValue)
            dirty = dirty or (if (hasBadge) 0x100000L else 0x80000L)
            badgeDrawable = if (hasBadge) {
                AppCompatResources.getDrawable(thumbnailImage.context, R.drawable.logo_sketchfab_update)
            } else {
                AppCompatResources.getDrawable(thumbnailImage.context, R.drawable.logo_sketchfab_view)
            }
        }
        // The update flag is still needed for the badge when the item is not uploaded.
        if (dirty and 0x8000L != 0L) {
            hasBadge = ViewDataBinding.safeUnbox(updateAvailableValue)
            if (dirty and 0x4800L != 0L) {
                dirty = dirty or (if (hasBadge) 0x100000L else 0x80000L)
            }
        }
        // Worked case: not uploaded, update available and not selecting gives hasBadge true, sets
        // 0x40000, reads selection as false, and so makes showBadge true. While selecting,
        // notSelecting is false and showBadge is false. With none of 0x4882 dirty, hasBadge is
        // forced false and the visibility call is skipped.
        if (dirty and 0x4882L != 0L) {
            if (isUploaded) {
                hasBadge = true
            }
            dirty = dirty or (if (hasBadge) 0x40000L else 0x20000L)
        } else {
            hasBadge = false
        }
        if (dirty and 0x40000L != 0L) {
            isSelecting = ViewDataBinding.safeUnbox(selectionModeValue)
            notSelecting = !isSelecting
        }
        val badgeVisibilityDirty = dirty and 0x4882L
        val showBadge = if (badgeVisibilityDirty != 0L && hasBadge) notSelecting else false

        if (dirty and 0x4010L != 0L) {
            primaryIcon.setOnClickListener(rowClickListener)
        }
        if (dirty and 0x6000L != 0L) {
            c1_2.j(primaryIcon, iconClickListener)
        }
        // Selection mode drives three views in one step: contentLayout.isSelected and the checkbox
        // call get isSelecting, and primaryIcon gets its inverse.
        if (dirty and 0x4080L != 0L) {
            c1_2.f(primaryIcon, iconActive)
            contentLayout.isSelected = isSelecting
            c1_2.e(selectionCheckBox, isSelecting)
        }
        if (dirty and 0x4040L != 0L) {
            rootContainer.setOnLongClickListener(rowLongClickListener)
        }
        if (dirty and 0x4000L != 0L) {
            // Outline clipping does not depend on any bound value, so it is applied only on a full
            // rebind.
            rootContainer.clipToOutline = true
            contentLayout.clipToOutline = true
        }
        if (dirty and 0x4020L != 0L) {
            TextViewBindingAdapter.setText(titleText, titleValue)
        }
        if (dirty and 0x4004L != 0L) {
            TextViewBindingAdapter.setText(footerTextView, footer)
        }
        // backgroundTintList needs API 21, hence the SDK check.
        if (dirty and 0x4200L != 0L && ViewDataBinding.SDK_INT >= 21) {
            labelText.backgroundTintList = ColorStateList.valueOf(labelColorValue)
        }
        if (dirty and 0x4008L != 0L) {
            TextViewBindingAdapter.setText(labelText, labelValue)
        }
        if (dirty and 0x4800L != 0L) {
            thumbnailImage.setImageDrawable(badgeDrawable)
        }
        if (badgeVisibilityDirty != 0L) {
            c1_2.e(thumbnailImage, showBadge)
        }
        if (dirty and 0x4001L != 0L) {
            CompoundButtonBindingAdapter.setChecked(selectionCheckBox, isChecked)
        }
        if (dirty and 0x4400L != 0L) {
            selectionCheckBox.setOnClickListener(checkBoxClickListener)
        }
        if (dirty and 0x4100L != 0L) {
            TextViewBindingAdapter.setText(primaryLabel, error)
        }
        if (dirty and 0x5000L != 0L) {
            TextViewBindingAdapter.setText(secondaryLabel, secondary)
        }
    }

    /**
     * Any set bit, including the 0x4000 left by invalidateAll, means a pass is still owed.
     */
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    public override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 16384L
        }
        requestRebind()
    }

    /**
     * Always reports no change, so field notifications set no dirty bits here; updates arrive
     * through the setters and invalidateAll.
     */
    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        return false
    }

    companion object {
        @JvmField
        val sViewsWithIds: SparseIntArray

        init {
            sViewsWithIds = SparseIntArray()
            // Slot 10 becomes the second image passed to the parent constructor.
            sViewsWithIds.put(R.id.imageView_cover, 10)
            sViewsWithIds.put(R.id.textView_dot, 11)
            sViewsWithIds.put(R.id.textView_dot2, 12)
        }
    }
}
