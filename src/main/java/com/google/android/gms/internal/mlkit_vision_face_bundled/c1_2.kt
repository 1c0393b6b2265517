package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.animation.ObjectAnimator
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import app.ui2.ForwardingValueListener
import app.ui2.ImageRotationListener
import app.ui2.ValueChangeListener
import com.evrivel.realityscan.R
import com.evrivel.realityscan.view.DiscreetSlider

/** The app's binding adapters, called by the binding classes when they apply their variables. */
object c1_2 {
    /** Shows the view, or removes it from the layout. */
    @JvmStatic
    fun e(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the view, or hides it while keeping its space. */
    @JvmStatic
    fun f(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /** Click listener that drops clicks within 500 ms of the last one it let through. */
    @JvmStatic
    fun h(view: View, listener: View.OnClickListener?) {
        if (listener == null) {
            view.setOnClickListener(null)
            return
        }
        view.setOnClickListener { clicked ->
            val last = clicked.getTag(R.id.lastClickTimestamp) as? Long ?: 0L
            if (last < System.currentTimeMillis() - 500L) {
                clicked.setTag(R.id.lastClickTimestamp, System.currentTimeMillis())
                listener.onClick(clicked)
            }
        }
    }

    @JvmStatic
    fun j(view: View, listener: View.OnLongClickListener?) {
        view.setOnLongClickListener(listener)
    }

    /** Slider value listener that hears only the user's moves, not the values the code sets. */
    @JvmStatic
    fun i(slider: DiscreetSlider, listener: ValueChangeListener) {
        slider.listeners.add(ForwardingValueListener(listener))
    }

    /** A popup-menu entry: runs the action, then closes the popup. */
    @JvmStatic
    fun g(view: View, action: Function0<*>?, popup: PopupWindow?) {
        view.setOnClickListener {
            action?.invoke()
            popup?.dismiss()
        }
    }

    /** Moves the bar to progress over durationMs. */
    @JvmStatic
    fun a(bar: ProgressBar, progress: Int, durationMs: Long) {
        ObjectAnimator.ofInt(bar, "progress", bar.progress, progress).setDuration(durationMs).start()
    }

    /** Image number index of the typed array arrayRes (nothing while no array is set). */
    @JvmStatic
    fun c(view: ImageView, arrayRes: Int, index: Int) {
        if (arrayRes == 0) return
        val images = view.resources.obtainTypedArray(arrayRes)
        view.setImageDrawable(images.getDrawable(index))
        images.recycle()
    }

    /** Text number index of the string array arrayRes (nothing while no array is set). */
    @JvmStatic
    fun k(view: TextView, arrayRes: Int, index: Int) {
        if (arrayRes == 0) return
        view.text = view.resources.getStringArray(arrayRes)[index]
    }

    /**
     * Turns the image by degrees about the view's centre. The turn is reapplied after each layout,
     * since the centre moves with the view's size.
     */
    @JvmStatic
    fun d(view: ImageView, degrees: Float) {
        val applied = view.getTag(R.id.setImageRotation) as? ImageRotationListener
        if (applied == null || applied.rotation != degrees) {
            applied?.let { view.removeOnLayoutChangeListener(it) }
            view.addOnLayoutChangeListener(ImageRotationListener(view, degrees))
        }
        val drawable = view.drawable ?: return
        if (view.width == 0 || view.height == 0) return
        view.scaleType = ImageView.ScaleType.MATRIX
        view.imageMatrix = Matrix().apply {
            setTranslate((view.width - drawable.intrinsicWidth) / 2f, (view.height - drawable.intrinsicHeight) / 2f)
            postRotate(degrees, view.width / 2f, view.height / 2f)
        }
    }
}
