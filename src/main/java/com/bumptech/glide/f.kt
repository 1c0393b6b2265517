package com.bumptech.glide

import android.util.Size

/** The app's small collection helpers, under the name the callers import them by. */
object f {
    /** The smallest of [values]; null when there are none. */
    @JvmStatic
    fun b(values: FloatArray): Float? = values.minOrNull()

    /**
     * The default capture size among [sizes]: the middle one by pixel count (of 3 sizes the second), so
     * neither the largest nor the smallest is taken unasked; null when there are none.
     */
    @JvmStatic
    fun a(sizes: List<Size>): Size? = sizes.sortedBy { it.width.toLong() * it.height }.getOrNull(sizes.size / 2)
}
