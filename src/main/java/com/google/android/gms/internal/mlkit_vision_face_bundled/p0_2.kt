package com.google.android.gms.internal.mlkit_vision_face_bundled

import geometry.EulerAngles
import geometry.FloatMatrix
import kotlin.math.asin
import kotlin.math.atan2

/** The app's rotation helpers. */
object p0_2 {
    /**
     * The Euler angles (degrees) of the rotation [matrix], the inverse of [EulerAngles.applyTo]
     * (yaw about y, then roll about z, then pitch about x).
     */
    @JvmStatic
    fun b(matrix: FloatMatrix): EulerAngles {
        val m = matrix.data
        val o = matrix.offset
        val roll = asin(m[o + 1].coerceIn(-1f, 1f))
        val pitch = atan2(-m[o + 9], m[o + 5])
        val yaw = atan2(-m[o + 2], m[o + 0])
        return EulerAngles(Math.toDegrees(pitch.toDouble()).toFloat(), Math.toDegrees(yaw.toDouble()).toFloat(), Math.toDegrees(roll.toDouble()).toFloat())
    }
}
