package com.google.android.gms.internal.measurement

import android.content.Context
import android.util.TypedValue

/** The app's dimension helper. */
object b4_2 {
    /** [dp] density-independent pixels in pixels. */
    @JvmStatic
    fun a(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
