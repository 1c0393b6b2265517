package com.google.android.gms.internal.measurement

import kotlin.math.abs

/** The app's float comparison helper. */
object l4 {
    /** True when [a] and [b] differ by at most [epsilon]. */
    @JvmStatic
    fun a(a: Float, b: Float, epsilon: Float): Boolean = abs(a - b) <= epsilon
}
