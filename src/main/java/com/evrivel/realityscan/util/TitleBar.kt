/*
 * Provides a title bar that inflates its own layout with a title, a back label and an area for
 * action views, all set from XML attributes at construction. Child views added after inflation go
 * into the actions area. Tapping the back label calls backHandler if one is set, or otherwise the
 * hosting activity's back navigation.
 */
package com.evrivel.realityscan.util

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrivel.realityscan.R

class TitleBar(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0) {
    var backHandler: (() -> Unit)? = null

    var text: CharSequence?
        get() = textView?.text
        set(value) {
            // Titles longer than 24 characters keep only their first 24 plus an ellipsis, so a
            // 30-character title shows as 25 characters.
            textView?.text = if (value != null && value.length > 24) {
                value.subSequence(0, 24).toString() + "\u2026"
            } else {
                value
            }
        }

    private val textView: TextView?

    var backText: CharSequence?
        get() = backView?.text
        set(value) {
            backView?.text = value
        }

    var backVisible: Boolean
        get() = backView?.visibility == View.VISIBLE
        set(value) {
            // INVISIBLE rather than GONE keeps the back label's space in the layout.
            backView?.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    private val backView: TextView?
    private val actionsLayout: ViewGroup?

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // actionsLayout is still null during inflation, so the inflated layout attaches here, and
        // later children go into the actions area.
        if (actionsLayout != null) {
            actionsLayout!!.addView(child, index, params)
        } else {
            super.addView(child, index, params)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_titlebar, this, true)

        textView = findViewById(R.id.textView_text)
        backView = findViewById(R.id.textView_back)
        actionsLayout = findViewById(R.id.layout_actions)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, 0)

        // Set the text
        text = typedArray.getString(2)
        // Styleable indices are 0 for back text, 1 for back visibility (default true) and 2 for
        // the title, which passes through the 24-character cut.
        backVisible = typedArray.getBoolean(1, true)
        backText = typedArray.getString(0)

        typedArray.recycle()

        // Without a handler, the back button falls back to the activity's back navigation
        backView?.setOnClickListener {
            // The handler is read at tap time, so setting it after construction still takes
            // effect.
            val handler = backHandler
            if (handler != null) {
                handler()
            } else {
                (context as? Activity)?.onBackPressed()
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
