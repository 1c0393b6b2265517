/*
 * Provides a panel that inflates its own layout, holds a text label and a row of buttons, and
 * slides down out of view or back up. Attributes read at construction set the initial text and
 * shown state. After that, assigning a different value to shown animates the change through
 * setPanelVisible.
 */
package com.evrivel.realityscan.util

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrivel.realityscan.R
import kotlin.properties.Delegates

class SelectionToolLayout(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0) {
    /**
     * The observer acts only on a real change, so assigning the current value again starts no
     * animation.
     */
    var shown: Boolean by Delegates.observable(true) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            setPanelVisible(newValue, true)
        }
    }
    /**
     * Downward offset in pixels for the hidden panel.
     */
    val hiddenTranslation: Float = 500.0F

    val animationDuration: Long = 400L

    val textView: TextView?

    var text: String
        get() = textView?.text.toString()
        set(value) {
            textView?.text = value
        }

    val buttonsLayout: LinearLayoutCompat?

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // During inflation in init this field has not been assigned yet and reads null, so the
        // inflated layout attaches to this view itself. Children added afterwards, such as those
        // declared inside this view in XML, go into the buttons row.
        if (buttonsLayout != null) {
            buttonsLayout!!.addView(child, index, params)
        } else {
            super.addView(child, index, params)
        }
    }

    init {
        isClickable = true

        LayoutInflater.from(context).inflate(R.layout.view_selection_tool, this, true)

        textView = findViewById(R.id.textView_text)
        buttonsLayout = findViewById(R.id.layout_buttons)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectionToolPanel, 0, 0)

        // Set the text
        text = typedArray.getString(1).orEmpty()
        // Styleable index 0 is the shown flag, defaulting to true, and index 1 is the text,
        // defaulting to empty.
        shown = typedArray.getBoolean(0, true)

        typedArray.recycle()

        // Applies the initial state without animation, so a panel declared hidden starts
        // off-screen and invisible.
        setPanelVisible(shown, false)
    }

    //
    // Animation
    //

    fun setPanelVisible(visible: Boolean, animated: Boolean) {
        val duration = animationDuration

        if (visible) {
            if (animated) {
                animate()
                    .translationY(0f)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setDuration(duration)
            } else {
                translationY = 0f
            }

            visibility = View.VISIBLE
        } else {
            // When hiding, visibility changes only once the slide ends, so the panel stays visible
            // while it moves away. Showing sets VISIBLE at once so the upward slide can be seen.
            if (animated) {
                animate()
                    .translationY(hiddenTranslation)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setDuration(duration)
                    .withEndAction { visibility = View.INVISIBLE }
            } else {
                translationY = hiddenTranslation
                visibility = View.INVISIBLE
            }
        }
    }
}
