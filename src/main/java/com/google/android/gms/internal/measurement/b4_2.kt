package com.google.android.gms.internal.measurement

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.TypedValue

/** The app's dimension and clipboard helper. */
object b4_2 {
    /** [dp] density-independent pixels in pixels. */
    @JvmStatic
    fun a(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** Copies [text] to the clipboard under [label]. */
    @JvmStatic
    fun b(context: Context, label: CharSequence, text: CharSequence) {
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }
}
