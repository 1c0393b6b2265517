package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.ui2.CustomSnackbar
import com.evrivel.realityscan.R
import com.evrivel.realityscan.view.SnackbarView
import com.google.android.material.snackbar.BaseTransientBottomBar

/** The app's snackbar helper: a [SnackbarView] shown at the bottom of the screen that holds [root]. */
object d1_2 {
    /** An error bar. */
    @JvmStatic
    fun a(root: View): CustomSnackbar = b(root, R.color.general_red, R.drawable.ic_exclamation_circle)

    /** A bar whose top stripe takes [color], with [icon]. */
    @JvmStatic
    fun b(root: View, @ColorRes color: Int, @DrawableRes icon: Int): CustomSnackbar = bar(root, color, icon)

    /** An information bar. */
    @JvmStatic
    fun c(root: View): CustomSnackbar = bar(root, R.color.general_blue, null)

    private fun bar(root: View, @ColorRes color: Int, @DrawableRes icon: Int?): CustomSnackbar {
        val context = root.context
        val view = SnackbarView(context).apply {
            topStripeColor = ContextCompat.getColor(context, color)
            setIcon(icon?.let { ContextCompat.getDrawable(context, it) })
        }
        val parent = root.rootView.findViewById<ViewGroup>(android.R.id.content) ?: root as ViewGroup
        return CustomSnackbar(parent, view, NoContentAnimation).also { bar -> view.setOnCloseListener { bar.dismiss() } }
    }

    @Suppress("DEPRECATION") // the type CustomSnackbar takes
    private object NoContentAnimation : BaseTransientBottomBar.ContentViewCallback {
        override fun animateContentIn(delay: Int, duration: Int) {}
        override fun animateContentOut(delay: Int, duration: Int) {}
    }
}
