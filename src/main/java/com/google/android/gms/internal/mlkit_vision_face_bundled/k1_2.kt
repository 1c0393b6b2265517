package com.google.android.gms.internal.mlkit_vision_face_bundled

/** The app's colour helper. */
object k1_2 {
    /** Writes the colour [fraction] of the way from RGB [from] to RGB [to] into [out] as red, green and blue from 0 to 1. */
    @JvmStatic
    fun a(from: Int, fraction: Float, out: FloatArray, to: Int) {
        for (i in 0..2) {
            val shift = 16 - 8 * i
            val a = (from shr shift) and 0xFF
            val b = (to shr shift) and 0xFF
            out[i] = (a + (b - a) * fraction) / 255f
        }
    }
}
