package com.bumptech.glide

/** The app's small collection helpers, under the name the callers import them by. */
object f {
    /** The smallest of [values]; null when there are none. */
    @JvmStatic
    fun b(values: FloatArray): Float? = values.minOrNull()
}
