/*
 * Binds a row of two rating image buttons and a placeholder image to a ProjectRating and a
 * ProjectDetailActivity in the Android data binding style. Each setter records a dirty bit under
 * the object's lock and requests a rebind. executeBindings later takes and clears those bits,
 * picks both drawables from the rating, and attaches click listeners only on a full rebind. Clicks
 * return through onClick with a source id and are forwarded to the activity as a positive or
 * negative choice.
 */
package app.scan.ui

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.ProjectRating
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.appcompat.content.res.AppCompatResources
import com.google.ar.core.g0_2

class ProjectRatingBinding private constructor(
    view: View,
    bindings: Array<Any?>,
) : ViewDataBinding(
    null,
    view,
    0,
), g0_2.Listener {
    @JvmField
    var rating: ProjectRating? = null

    @JvmField
    var detailActivity: ProjectDetailActivity? = null

    @JvmField
    val negativeButton: ImageButton = bindings[3] as ImageButton

    @JvmField
    val positiveButton: ImageButton = bindings[1] as ImageButton

    /**
     * Starts with every bit set, but init narrows it to the full-rebind bit 4 through
     * invalidateAll.
     */
    @JvmField
    var dirtyFlags: Long = -1L

    @JvmField
    val placeholderView: ImageView

    @JvmField
    val positiveClickListener: g0_2

    @JvmField
    val negativeClickListener: g0_2

    /**
     * mapBindings fills a four-slot array from the inflated layout: slot 0 is the root, 1 the
     * positive button, 2 the placeholder and 3 the negative button.
     */
    constructor(view: View) : this(view, mapBindings(view, 4, null, null))

    init {
        negativeButton.setTag(null)
        positiveButton.setTag(null)
        val root = bindings[0] as LinearLayout
        root.setTag(null)
        placeholderView = bindings[2] as ImageView
        placeholderView.setTag(null)
        setRootTag(view)
        // Ids 1 and 2 must match the source ids checked in onClick.
        positiveClickListener = g0_2(this, 1)
        negativeClickListener = g0_2(this, 2)
        invalidateAll()
    }

    fun setDetailActivity(detailActivity: ProjectDetailActivity?) {
        this.detailActivity = detailActivity
        // Only bit 0x1 is set, and executeBindings redraws nothing for it alone. This works
        // because the listeners read detailActivity when a click happens.
        synchronized(this) { dirtyFlags = dirtyFlags or 0x1L }
        notifyPropertyChanged(68)
        requestRebind()
    }

    fun setRating(rating: ProjectRating?) {
        this.rating = rating
        synchronized(this) { dirtyFlags = dirtyFlags or 0x2L }
        notifyPropertyChanged(161)
        requestRebind()
    }

    // Source 1 is the positive button, source 2 the negative one.
    override fun onClick(view: View, sourceId: Int) {
        // Any other source id is ignored, and so is a click that arrives before an activity has
        // been set.
        if (sourceId != 1) {
            if (sourceId == 2) {
                val activity = detailActivity
                if (activity != null) {
                    activity.onRatingClick(false)
                    return
                }
            }
        } else {
            val activity = detailActivity
            if (activity != null) {
                activity.onRatingClick(true)
            }
        }
    }

    // Dirty bits: 0x1 activity, 0x2 rating, 0x4 full rebind.
    public override fun executeBindings() {
        var dirtyFlags: Long
        // The bits are copied and cleared together under the lock, so a setter called while
        // binding runs marks a fresh rebind rather than being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0L
        }
        val localRating = this.rating
        val stateBits = dirtyFlags and 0x6L
        var positiveNormal = true
        var negativeIsActive = false
        val placeholderActive: Boolean
        if (stateBits != 0L) {
            // A null rating adds 0x110 and a present one adds 0x88. These sets share no bits, so
            // the next block reads rating.positive only when a rating exists.
            placeholderActive = localRating == null
            if (stateBits != 0L) {
                dirtyFlags = if (placeholderActive) dirtyFlags or 0x110L else dirtyFlags or 0x88L
            }
        } else {
            placeholderActive = false
        }
        var isPositive: Boolean
        val notPositive: Boolean
        if ((dirtyFlags and 0x88L) != 0L) {
            isPositive = if (localRating != null) localRating.positive else false
            notPositive = if ((dirtyFlags and 0x80L) != 0L) !isPositive else false
        } else {
            isPositive = false
            notPositive = false
        }
        val updateBits = dirtyFlags and 0x6L
        val negativeDrawable: Drawable?
        val positiveDrawable: Drawable?
        if (updateBits != 0L) {
            // Without a rating both buttons show their normal state.
            if (placeholderActive) {
                isPositive = true
            }
            if (!placeholderActive) {
                positiveNormal = notPositive
            }
            if (updateBits != 0L) {
                dirtyFlags = dirtyFlags or (if (isPositive) 64L else 32L)
            }
            if ((dirtyFlags and 0x6L) != 0L) {
                dirtyFlags = dirtyFlags or (if (positiveNormal) 1024L else 512L)
            }
            // With positive true, isPositive is true and positiveNormal is false: negative normal,
            // positive selected. With positive false, it is negative selected, positive normal.
            // With no rating, both are normal.
            negativeDrawable = AppCompatResources.getDrawable(
                negativeButton.context,
                if (isPositive) R.drawable.rate_neg_normal else R.drawable.rate_neg_selected,
            )
            positiveDrawable = AppCompatResources.getDrawable(
                positiveButton.context,
                if (positiveNormal) R.drawable.rate_pos_normal else R.drawable.rate_pos_selected,
            )
            negativeIsActive = positiveNormal
        } else {
            negativeDrawable = null
            positiveDrawable = null
            isPositive = false
        }
        // Listeners carry no rating state, so they are attached only on a full rebind.
        if ((dirtyFlags and 0x4L) != 0L) {
            negativeButton.setOnClickListener(negativeClickListener)
            positiveButton.setOnClickListener(positiveClickListener)
        }
        if ((dirtyFlags and 0x6L) != 0L) {
            c1_2.e(negativeButton, negativeIsActive)
            negativeButton.setImageDrawable(negativeDrawable)
            c1_2.e(positiveButton, isPositive)
            positiveButton.setImageDrawable(positiveDrawable)
            c1_2.e(placeholderView, placeholderActive)
        }
    }

    override fun hasPendingBindings(): Boolean {
        return synchronized(this) { dirtyFlags != 0L }
    }

    override fun invalidateAll() {
        // This replaces any pending bits with 4. The rating branches still run because their mask
        // 0x6 includes 0x4.
        synchronized(this) { dirtyFlags = 4L }
        requestRebind()
    }

    /**
     * No observable fields are tracked, since the constructor passes a count of 0. Changes inside
     * a ProjectRating reach the views only through setRating or invalidateAll.
     */
    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
}
