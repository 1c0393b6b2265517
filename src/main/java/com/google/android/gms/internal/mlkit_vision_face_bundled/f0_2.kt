package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

/** The app's guidance text helpers, under the name the callers import them by: a bold title line over a message. */
object f0_2 {
    @JvmStatic
    fun a(context: Context, titleRes: Int, messageRes: Int): CharSequence =
        b(context.getText(titleRes), context.getString(messageRes))

    @JvmStatic
    fun b(title: CharSequence, message: String): CharSequence = SpannableStringBuilder(title).apply {
        setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        append('\n')
        append(message)
    }
}
