package com.google.android.gms.internal.mlkit_vision_face_bundled

import geometry.FloatMatrix
import geometry.Quaternion
import kotlin.math.sqrt

/**
 * Matrix helpers.
 */
object r0_2 {
    /**
     * The rotation of a column-major 4x4 matrix as a unit quaternion (the inverse of
     * [Quaternion.toMatrix]).
     */
    @JvmStatic
    fun a(matrix: FloatMatrix): Quaternion {
        fun m(row: Int, col: Int) = matrix.data[matrix.offset + col * 4 + row]
        val trace = m(0, 0) + m(1, 1) + m(2, 2)
        // The largest of w, x, y and z is computed from the diagonal, the others from it, which
        // keeps the division well away from zero.
        return when {
            trace > 0f -> {
                val s = sqrt(trace + 1f) * 2f
                Quaternion((m(2, 1) - m(1, 2)) / s, (m(0, 2) - m(2, 0)) / s, (m(1, 0) - m(0, 1)) / s, s / 4f)
            }
            m(0, 0) > m(1, 1) && m(0, 0) > m(2, 2) -> {
                val s = sqrt(1f + m(0, 0) - m(1, 1) - m(2, 2)) * 2f
                Quaternion(s / 4f, (m(0, 1) + m(1, 0)) / s, (m(0, 2) + m(2, 0)) / s, (m(2, 1) - m(1, 2)) / s)
            }
            m(1, 1) > m(2, 2) -> {
                val s = sqrt(1f + m(1, 1) - m(0, 0) - m(2, 2)) * 2f
                Quaternion((m(0, 1) + m(1, 0)) / s, s / 4f, (m(1, 2) + m(2, 1)) / s, (m(0, 2) - m(2, 0)) / s)
            }
            else -> {
                val s = sqrt(1f + m(2, 2) - m(0, 0) - m(1, 1)) * 2f
                Quaternion((m(0, 2) + m(2, 0)) / s, (m(1, 2) + m(2, 1)) / s, s / 4f, (m(1, 0) - m(0, 1)) / s)
            }
        }
    }
}
