/*
 * Pushes four optional values into the views of a loading overlay: a title, a subtitle, an
 * animation resource and a visibility flag. Each setter stores its value, ORs its own dirty bit
 * under the instance lock, notifies its property id and asks for a rebind. executeBindings later
 * takes the collected bits and writes only the views whose bits are set. invalidateAll sets bit
 * 0x10, which every view mask includes, so the first pass after construction writes all four
 * views. Setters may be called in any order and repeatedly, because a repeat only ORs the same bit
 * again.
 */
package app.scan.ui

import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter

/**
 * Data binding for a loading overlay with a Lottie animation, a title and a subtitle.
 */
class LoadingOverlayBinding private constructor(view: View, bindings: Array<Any?>) : ViewDataBinding(null, view, 0) {

    constructor(view: View) : this(view, bindings(view))

    private var animationRes : Int? = null
    public val lottieView: LottieAnimationView
    public val rootLayout: FrameLayout
    private var subtitle : String? = null
    public val subtitleView: TextView
    private var title : String? = null
    public val titleView: TextView
    private var visible : Boolean? = null
    /**
     * Bit 0x1 is the title, 0x2 visibility, 0x4 the animation, 0x8 the subtitle and 0x10 a full
     * refresh; every read and write happens under synchronized(this).
     */
    private var dirtyFlags: Long
    public fun setAnimationRes(`value`: Int?): Unit {
        this.animationRes = value
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x4L
        }
        notifyPropertyChanged(100)
        requestRebind()
    }
    public fun setSubtitle(`value`: String?): Unit {
        this.subtitle = value
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x8L
        }
        notifyPropertyChanged(203)
        requestRebind()
    }
    public fun setTitle(`value`: String?): Unit {
        this.title = value
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        notifyPropertyChanged(209)
        requestRebind()
    }
    public fun setVisible(`value`: Boolean?): Unit {
        this.visible = value
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x2L
        }
        notifyPropertyChanged(223)
        requestRebind()
    }
    companion object {
        private fun bindings(view: View): Array<Any?> {
            return ViewDataBinding.mapBindings(view, 4, null, null)
        }
    }
    init {
        val animation = bindings[1] as LottieAnimationView
        val subtitle = bindings[3] as TextView
        val title = bindings[2] as TextView
        lottieView = animation
        subtitleView = subtitle
        titleView = title
        // Starting as all ones makes hasPendingBindings true before any pass; invalidateAll at the
        // end of init narrows it to the full-refresh bit.
        dirtyFlags = -1
        lottieView.setTag(null)
        rootLayout = bindings[0] as FrameLayout
        rootLayout.setTag(null)
        subtitleView.setTag(null)
        titleView.setTag(null)
        setRootTag(view)
        invalidateAll()
    }

    override fun executeBindings() {
        var int_animationRes: Int = 0

        val flags: Long
        // The bits are copied and cleared in one locked step, so a setter that runs during this
        // pass sets its bit again and requests another pass instead of being lost.
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0
        }
        val title = this.title
        val visible = this.visible
        val animationRes = this.animationRes
        val subtitle = this.subtitle
        val titleFlags = flags and 0x11L
        val visibleFlags = flags and 0x12L
        // safeUnbox turns a null Boolean into false, so a visibility that was never set is passed
        // on as false.
        val boolean_visible: Boolean = if (visibleFlags != 0L) ViewDataBinding.safeUnbox(visible) else false
        val animationFlags = flags and 0x14L
        if (animationFlags != 0L && animationRes != null) {
            int_animationRes = animationRes
        }
        val subtitleFlags = flags and 0x18L
        // A null or zero resource goes to the View.setAnimation(Animation?) overload with null,
        // and any other value goes to the resource-id overload; after setAnimationRes(null) with
        // bit 0x4 set, int_animationRes stays 0.
        if (animationFlags != 0L) {
            if (int_animationRes == 0) {
                lottieView.setAnimation(null as Animation?)
            } else {
                lottieView.setAnimation(int_animationRes)
            }
        }
        if (visibleFlags != 0L) {
            c1_2.e(rootLayout, boolean_visible)
        }
        if (subtitleFlags != 0L) {
            TextViewBindingAdapter.setText(subtitleView, subtitle)
        }
        if (titleFlags != 0L) {
            TextViewBindingAdapter.setText(titleView, title)
        }
    }
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true;
            }
            else {
                return false;
            }
        }
    }
    override fun invalidateAll(): Unit {
        synchronized(this) {
            dirtyFlags = 0x10L;
        }
        requestRebind()
    }
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        return false;
    }
}
