package com.google.android.gms.internal.mlkit_vision_face_bundled

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The app's helpers that turn values into GL data. */
object h1_2 {
    /** A direct buffer in native order holding [values]. */
    @JvmStatic
    fun a(values: FloatArray): ByteBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).also {
            it.asFloatBuffer().put(values)
        }

    /** A direct buffer in native order holding [values]. */
    @JvmStatic
    fun b(values: IntArray): ByteBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).also {
            it.asIntBuffer().put(values)
        }

    /** The ARGB [color] as RGBA floats from 0 to 1. */
    @JvmStatic
    fun c(color: Int): FloatArray = floatArrayOf(
        ((color shr 16) and 0xFF) / 255f,
        ((color shr 8) and 0xFF) / 255f,
        (color and 0xFF) / 255f,
        ((color ushr 24) and 0xFF) / 255f,
    )
}
