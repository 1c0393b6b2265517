/*
 * Keeps a status panel in step with two nullable flags, working and failed, using the data-binding
 * dirty-bit scheme. Each setter stores its value, sets one bit under the object lock and requests
 * a rebind. executeBindings later takes a snapshot of the bits, clears them and pushes only the
 * affected values into the views: bit 0x1 drives the failure title, message and icon, and bit 0x2
 * drives the progress layout. Bit 0x4, which invalidateAll sets during construction, binds every
 * view and is the only bit that loads the animated image.
 */
package app.scan.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.Glide
import com.evrivel.realityscan.R
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.TextViewBindingAdapter

class GeneratingStatusBinding private constructor(
    bindings: Array<Any?>,
    root: View,
) : ViewDataBinding(null, root, 0) {

    val imageView: ImageView
    val failureIcon: ImageView
    val messageView: TextView
    val titleView: TextView
    val progressLayout: ConstraintLayout

    var workingField: Boolean? = null
    var failedField: Boolean? = null
    /**
     * Starting at -1 sets every bit, so the binding reports pending work until init calls
     * invalidateAll and narrows the flags to 0x4.
     */
    var dirtyFlags: Long = -1L

    constructor(root: View) : this(
        ViewDataBinding.mapBindings(root, 5, null, null),
        root
    )

    init {
        this.imageView = bindings[1] as ImageView
        this.failureIcon = bindings[2] as ImageView
        this.messageView = bindings[4] as TextView
        this.titleView = bindings[3] as TextView
        this.progressLayout = bindings[0] as ConstraintLayout
        imageView.tag = null
        failureIcon.tag = null
        progressLayout.tag = null
        messageView.tag = null
        titleView.tag = null
        setRootTag(root)
        invalidateAll()
    }

    fun setWorking(working: Boolean?) {
        workingField = working
        // The bit is set under the same lock that executeBindings uses to copy and clear the
        // flags, so an update that lands while binding runs is kept for the next pass.
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x2L
        }
        notifyPropertyChanged(223)
        requestRebind()
    }

    fun setFailed(failed: Boolean?) {
        failedField = failed
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        notifyPropertyChanged(58)
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    override fun executeBindings() {
        val flags: Long
        // Copying and zeroing in one locked step means bits set after this point trigger another
        // pass instead of being lost.
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        val failed = failedField
        val working = workingField
        var flags2 = flags
        var value: String? = null
        var title: String? = null
        val failedVisible: Boolean
        var workingVisible = false

        val l1 = flags and 5L
        if (l1 != 0L) {
            // safeUnbox maps null to false, so a null failed flag shows the normal title and
            // message and hides the failure icon.
            val failed2 = ViewDataBinding.safeUnbox(failed)
            if ((flags2 and 5L) != 0L) {
                flags2 = if (failed2) flags2 or 80L else flags2 or 40L
            }
            val resources = titleView.getResources()
            title = resources.getString(
                if (failed2) R.string.scan_pro_generating_title_failed else R.string.scan_pro_generating_title
            )
            val resources2 = messageView.getResources()
            value = resources2.getString(
                if (failed2) R.string.scan_pro_generating_message_failed else R.string.scan_pro_generating_message
            )
            failedVisible = failed2
        } else failedVisible = false

        val l2 = flags2 and 4L
        // The image is loaded only when bit 0x4 is set. Neither setter sets that bit, so toggling
        // working or failed later leaves the image as it was.
        val rawIcon = if (l2 != 0L) R.raw.animation_pc else 0
        val l3 = flags2 and 6L
        // l3 is non-zero for bit 0x2 or 0x4. A null working value unboxes to false and hides the
        // progress layout.
        if (l3 != 0L) workingVisible = ViewDataBinding.safeUnbox(working)

        if (l2 != 0L) {
            val view = imageView
            if (rawIcon == 0) {
                Glide.with(view.context).clear(view)
            } else {
                // Glide keys a resource load by the app version and the night mode, and applies the
                // context's theme.
                Glide.with(view.context).load(rawIcon).into(view)
            }
        }
        if (l1 != 0L) {
            c1_2.e(failureIcon, failedVisible)
            TextViewBindingAdapter.setText(messageView, value)
            TextViewBindingAdapter.setText(titleView, title)
        }
        if (l3 != 0L) {
            c1_2.e(progressLayout, workingVisible)
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Assigning 0x4 alone is enough, because the masks 5 and 6 both include it, so every
            // branch of executeBindings runs.
            dirtyFlags = 0x4L
        }
        requestRebind()
    }

    override fun onFieldChange(i: Int, any: Any?, flags: Int): Boolean {
        // The binding registers no observable fields, so no field change ever triggers a rebind.
        return false
    }
}
