/*
 * Shows a row of selection controls under an optional title, with an optional close button, and
 * slides the whole layout vertically in or out of view. The constructor inflates the bound layout
 * into itself, then reads styled attributes for the title, the close button and the starting
 * visibility. After inflation, child views added to this layout go into the button container.
 * Every visibility change goes through setShownAnimated, and toolShown holds the requested state.
 */
package com.evrivel.realityscan.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.evrivel.realityscan.R
import com.evrivel.realityscan.databinding.ViewSelectionToolBinding
import app.onboarding.ResourceIds

/** Layout that displays selection controls with a fitting title. */
class SelectionToolLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, R.attr.selectionToolLayoutStyle, R.style.Widget_RealityScan_SelectionToolLayout) {
    private val binding: ViewSelectionToolBinding
    var onClose: (() -> Unit)? = null
    private var toolShown = true

    /** Title text of the tool. */
    var text: String
        get() {
            return binding?.textViewStlTitle?.text?.toString() ?: ""
        }
        set(value) {
            binding?.textViewStlTitle?.run {
                text = value
                isVisible = value.isNotEmpty()
            }
        }

    // Called during inflation too, before the binding exists.
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Once the binding is assigned, children declared inside this layout in XML go into
        // layoutStlButtons rather than next to the inflated title and close button.
        binding?.layoutStlButtons?.addView(child, index, params) ?: super.addView(child, index, params)
    }

    /** Whether close button is shown or not. */
    var closeable: Boolean
        get() = binding?.buttonStlClose?.isVisible ?: false
        set(value) {
            binding?.buttonStlClose?.isVisible = value
        }

    /** Whether or not the tool will be made visible. */
    var shown: Boolean
        get() = toolShown
        set(value) {
            setShownAnimated(value, true)
        }

    /** Changes the visibility of the tool, controlling the animation. */
    fun setShownAnimated(value: Boolean, animated: Boolean) {
        // Asking for the current state does nothing, so a slide already heading there is not
        // started again.
        if (toolShown == value) return
        toolShown = value
        if (value) {
            if (animated) {
                animate().translationY(0f).setInterpolator(INTERPOLATOR).setDuration(400L)
            } else {
                translationY = 0f
            }
            // The view is made visible at once, unlike when hiding, so the slide back to 0 can be
            // seen.
            visibility = View.VISIBLE
        } else {
            if (animated) {
                // The view slides 520 pixels down over 400 ms. INVISIBLE is set only when the
                // slide ends, and it keeps the layout's space reserved.
                animate().translationY(520f).setInterpolator(INTERPOLATOR).setDuration(400L)
                        .withEndAction {
                            visibility = View.INVISIBLE
                        }
            } else {
                translationY = 520f
                visibility = View.INVISIBLE
            }
        }
    }

    init {
        setSaveFromParentEnabled(false)
        binding = ViewSelectionToolBinding.inflate(LayoutInflater.from(context), this)
        val shownAttribute: Boolean
        context.obtainStyledAttributes(attrs, ResourceIds.textAttrs, R.attr.selectionToolLayoutStyle, R.style.Widget_RealityScan_SelectionToolLayout).let {
            shownAttribute = it.getBoolean(1, toolShown)
            text = it.getString(2) ?: ""
            closeable = it.getBoolean(0, false)
            it.recycle()
        }
        binding.buttonStlClose.setOnClickListener {
            onClose?.invoke()
        }
        // toolShown starts true, so a shown attribute of true returns early. False moves the tool
        // to translationY 520 and makes it INVISIBLE with no animation.
        setShownAnimated(shownAttribute, false)
    }

    companion object {
        val INTERPOLATOR = AccelerateDecelerateInterpolator()
    }
}
