/*
 * Binds a capture view model to a thumbnail card that shows the last captured image, a progress
 * image, the photo count and the photo limit. Clicking the icon opens the capture list through the
 * status model. Setters and onChangeIconModel only set dirty bits, and executeBindings reads the
 * model once and updates just the views whose masks hit those bits. The icon view goes to the
 * ImageViewBinding constructor, and the remaining views come from the same mapBindings array at
 * indexes 0 to 5.
 */
package app.scan.ui

import android.graphics.Bitmap
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import app.scan.CaptureViewModel
import app.scan.ScanBaseActivity
import com.evrivel.realityscan.R
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter
import com.google.ar.core.g0_2

/**
 * Data binding for the capture thumbnail with the photo count and limit.
 */
class ProjectItemBinding private constructor(view: View, bindings: Array<Any?>) :
    ImageViewBinding(null, view, bindings[1] as ImageView), g0_2.Listener {

    constructor(view: View) : this(view, bindings(view))

    /**
     * Bit 1 is the whole model, 2 the status model, and 4, 8 and 16 single model fields; 32 is a
     * full refresh. 0x40 and 0x80 are set only inside executeBindings.
     */
    private var dirtyFlags: Long = -1L
    private val clickListener: g0_2
    public val progressView: ImageView
    public val subtitleView: TextView
    public val titleView: TextView

    /**
     * Bit 2 is in no mask of executeBindings; onClick reads statusModel when clicked, so a null
     * status model makes the click do nothing.
     */
    public override fun setStatusModel(model: ScanBaseActivity?) {
        this.statusModel = model
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x2L
        }
        notifyPropertyChanged(68)
        requestRebind()
    }
    public override fun setIconModel(model: CaptureViewModel?) {
        // Registering in slot 0 routes this model's property callbacks to onFieldChange index 0.
        updateRegistration(0, model)
        this.iconModel = model
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        notifyPropertyChanged(196)
        requestRebind()
    }
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true;
            }
            else {
                return false;
            }
        }
    }
    public override fun invalidateAll(): Unit {
        synchronized(this) {
            dirtyFlags = 0x20L;
        }
        requestRebind()
    }
    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeIconModel(`object` as CaptureViewModel?, fieldId);
            }
        }
        return false;
    }
    // Marks the dirty bit of the view-model property that changed.
    private fun onChangeIconModel(model: CaptureViewModel?, fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x1L;
                }
                return true;
            }
            98 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x4L;
                }
                return true;
            }
            141 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x8L;
                }
                return true;
            }
            142 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    public override fun onClick(view: View, id: Int): Unit {
        statusModel?.openCaptureList();
    }
    public override fun executeBindings(): Unit {
        var photoCountText: String? = null
        var photoLimitText: String? = null
        var lastCapture: Pair<*, *>? = null
        var hasLastCapture = false
        var boundProgress: Int = 0

        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0
        }

        val s0: CaptureViewModel? = iconModel
        if ((flags and 0x3dL) != 0L) {
            // Both counts are read whenever either one changed, because the progress level depends
            // on both; each text is rebuilt only for its own bit (0x29 for the count, 0x31 for the
            // limit).
            if ((flags and 0x39L) != 0L) {
                val thumbLimit: Int = s0?.photoLimit ?: 0

                val totalPhotos: Int = s0?.photoCount ?: 0

                if ((flags and 0x31L) != 0L) {
                    photoLimitText = thumbLimit.toString()
                }
                // The result is the drawable level on a 0 to 10000 scale, so 30 photos against a
                // limit of 100 give 3000. With a limit of 0, the float division yields infinity,
                // which becomes Int.MAX_VALUE, or NaN with 0 photos, which becomes 0.
                boundProgress = (totalPhotos * 10000.0f / thumbLimit).toInt()
                if ((flags and 0x29L) != 0L) {
                    photoCountText = totalPhotos.toString()
                }
            }
            // 0x25 covers bits 1, 4 and 32; 0x80 then marks a non-null lastCapture and 0x40 a null
            // one.
            if ((flags and 0x25L) != 0L) {
                lastCapture = s0?.lastCapture
                if (lastCapture != null) {
                    hasLastCapture = true
                }
                flags = flags or if (hasLastCapture) 0x80L else 0x40L
            }
        }

        var thumbnail: Bitmap? = null
        if ((flags and 0x80L) != 0L && lastCapture != null) {
            // The second element of the Pair is the bitmap shown, and the first is not used here.
            thumbnail = lastCapture.second as Bitmap?
        }
        val thumbnailFlags = flags and 0x25L
        // The thumbnail is cleared unless this pass read a non-null lastCapture, so a null model
        // or capture ends in setImageDrawable(null).
        if (thumbnailFlags == 0L || !hasLastCapture) {
            thumbnail = null
        }
        // This runs only on a full refresh, so outline clipping and the click listener are set
        // once rather than on each change.
        if ((flags and 0x20L) != 0L) {
            iconView.clipToOutline = true
            c1_2.h(iconView, clickListener)
        }
        if (thumbnailFlags != 0L) {
            if (thumbnail != null) {
                iconView.setImageBitmap(thumbnail)
            } else {
                iconView.setImageDrawable(null)
            }
        }

        if ((flags and 0x39L) != 0L) {
            progressView.setImageLevel(boundProgress)
        }
        if ((flags and 0x29L) != 0L) {
            TextViewBindingAdapter.setText(titleView, photoCountText)
        }
        if ((flags and 0x31L) != 0L) {
            TextViewBindingAdapter.setText(subtitleView, photoLimitText)
        }
    }
    companion object {

        /**
         * Gives view_divider slot 5 in the bindings array, which is why mapBindings is asked for 6
         * slots.
         */
        private val sViewsWithIds: SparseIntArray = SparseIntArray().apply {
            put(R.id.view_divider, 5)
        }
        private fun bindings(view: View): Array<Any?> {
            return ViewDataBinding.mapBindings(view, 6, null, sViewsWithIds)
        }
    }
    init {
        val divider = bindings[5] as View
        val layout = bindings[0] as ConstraintLayout
        iconView.setTag(null)
        layout.setTag(null)
        progressView = bindings[2] as ImageView
        progressView.setTag(null)
        titleView = bindings[3] as TextView
        titleView.setTag(null)
        subtitleView = bindings[4] as TextView
        subtitleView.setTag(null)
        setRootTag(view)
        // onClick ignores its id, so the 1 selects no branch.
        clickListener = g0_2(this, 1)
        invalidateAll()
    }
}
