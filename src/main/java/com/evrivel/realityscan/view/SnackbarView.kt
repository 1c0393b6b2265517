/*
 * Shows a banner with a message text, an optional tinted icon and a close button taken from an
 * inflated binding, styled from attributes when it is constructed. Child views added after
 * inflation go into an inner layout and hide the message text, and the remove methods act on that
 * inner layout. showMessage makes the view visible with a message and hides it again three seconds
 * later through a coroutine in the host's lifecycleScope. Setting text in any way cancels a
 * pending hide, so a newer message restarts the timer and an outside text change keeps the view
 * shown.
 */
package com.evrivel.realityscan.view

import app.core2.ActivityHost
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.R
import com.evrivel.realityscan.databinding.ViewSnackbarBinding
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SnackbarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : androidx.constraintlayout.widget.ConstraintLayout(
    context, attrs, R.attr.snackbarViewStyle
) {
    companion object {
        @JvmStatic
        fun showMessage(view: SnackbarView, message: String) {
            val displayTime = 3.seconds
            // Does nothing when the context is not an ActivityHost or the message is empty.
            val ctx = view.context as? ActivityHost ?: return
            if (message.isEmpty()) return

            view.dismissJob?.cancel()
            view.text = message
            view.isVisible = true
            // The hide job runs in the host's lifecycleScope, so it is cancelled together with
            // that lifecycle instead of outliving it.
            view.dismissJob = ctx.lifecycleScope.launch {
                delay(displayTime)
                view.dismissJob = null
                view.isVisible = false
            }
        }
    }

    /**
     * Stays null until inflation returns, so views attached while the layout inflates reach the
     * normal ConstraintLayout addView.
     */
    private var binding: ViewSnackbarBinding? = null
    private var dismissJob: Job? = null

    init {
        binding = ViewSnackbarBinding.inflate(LayoutInflater.from(context), this)

        // The parent's state saving and restoring skips this view.
        isSaveFromParentEnabled = false
        val defaultColor = ContextCompat.getColor(context, R.color.snackbar_bg)
        context.obtainStyledAttributes(
            attrs, R.styleable.SnackbarView, R.attr.snackbarViewStyle, 0
        ).apply {
            // Missing attributes fall back to empty text, the snackbar_bg color for both tints, no
            // icon and a visible close button.
            text = getText(4) ?: ""
            textGravity = getInt(0, 0)

            // Stored as the view's background tint, which the view keeps and applies to the
            // background drawable set below.
            topStripeColor = getColor(5, defaultColor)
            iconColor = getColor(3, defaultColor)
            setIcon(getDrawable(2))
            closeButtonVisible =
                getBoolean(1, true)
            recycle()
        }
        background = ContextCompat.getDrawable(context, R.drawable.bg_snackbar)
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // During inflation binding is still null, so the layout's own views are added to this view
        // directly.
        if (binding == null) return super.addView(child, index, params)
        binding!!.textViewSbMessage.isVisible = false
        binding!!.layoutSbInner.addView(child, index, params)
    }

    override fun removeAllViews() {
        binding!!.layoutSbInner.removeAllViews()
    }

    override fun removeView(view: View?) {
        binding!!.layoutSbInner.removeView(view)
    }

    override fun removeViewAt(index: Int) {
        binding!!.layoutSbInner.removeViewAt(index)
    }

    var text: CharSequence
        get() = binding!!.textViewSbMessage.text
        set(value) {
            dismissJob?.cancel()
            binding!!.textViewSbMessage.text = value
        }

    var textGravity: Int
        get() = binding!!.textViewSbMessage.gravity
        set(value) {
            binding!!.textViewSbMessage.gravity = value
        }

    /**
     * Null clears the tint instead of setting a color.
     */
    var topStripeColor: Int?
        get() = backgroundTintList?.defaultColor
        set(value) {
            backgroundTintList = value?.let { ColorStateList.valueOf(it) }
        }

    var iconColor: Int?
        get() = binding!!.imageViewSbIcon.imageTintList?.defaultColor
        set(value) {
            binding!!.imageViewSbIcon.imageTintList = value?.let { ColorStateList.valueOf(it) }
        }

    /**
     * Hides the icon view when there is no drawable, so it takes no space in the layout.
     */
    fun setIcon(icon: Drawable?) = binding!!.run {
        imageViewSbIcon.setImageDrawable(icon)
        imageViewSbIcon.isVisible = icon != null

    }

    fun getIcon(): Drawable? = binding!!.imageViewSbIcon.drawable

    var closeButtonVisible: Boolean
        get() = binding!!.imageButtonSbClose.isVisible
        set(value) {
            binding!!.imageButtonSbClose.isVisible = value
        }

    /**
     * Only registers the listener; hiding the banner on close is left to the listener.
     */
    fun setOnCloseListener(listener: OnClickListener) {
        binding!!.imageButtonSbClose.setOnClickListener(listener)
    }
}
