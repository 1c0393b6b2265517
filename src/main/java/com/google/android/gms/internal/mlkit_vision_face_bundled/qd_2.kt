package com.google.android.gms.internal.mlkit_vision_face_bundled

import geometry.FloatMatrix
import geometry.Quaternion
import kotlin.math.sqrt

/** The app's camera rotation reader. */
object qd_2 {
    /**
     * The rotation held row by row in values 1 to 9 (a 3x3 matrix), turned by [transform] first,
     * as a quaternion.
     */
    @JvmStatic
    fun a(values: List<String>, transform: FloatMatrix): Quaternion {
        val r = Array(3) { row -> FloatArray(3) { col -> values[1 + row * 3 + col].toFloat() } }
        // transform is column-major: element (row, col) is data[offset + col * 4 + row].
        val m = Array(3) { row -> FloatArray(3) { col -> (0..2).sumOf { k -> (transform.data[transform.offset + k * 4 + row] * r[k][col]).toDouble() }.toFloat() } }
        val trace = m[0][0] + m[1][1] + m[2][2]
        return when {
            trace > 0 -> {
                val s = sqrt(trace + 1f) * 2f
                Quaternion((m[2][1] - m[1][2]) / s, (m[0][2] - m[2][0]) / s, (m[1][0] - m[0][1]) / s, 0.25f * s)
            }
            m[0][0] > m[1][1] && m[0][0] > m[2][2] -> {
                val s = sqrt(1f + m[0][0] - m[1][1] - m[2][2]) * 2f
                Quaternion(0.25f * s, (m[0][1] + m[1][0]) / s, (m[0][2] + m[2][0]) / s, (m[2][1] - m[1][2]) / s)
            }
            m[1][1] > m[2][2] -> {
                val s = sqrt(1f + m[1][1] - m[0][0] - m[2][2]) * 2f
                Quaternion((m[0][1] + m[1][0]) / s, 0.25f * s, (m[1][2] + m[2][1]) / s, (m[0][2] - m[2][0]) / s)
            }
            else -> {
                val s = sqrt(1f + m[2][2] - m[0][0] - m[1][1]) * 2f
                Quaternion((m[0][2] + m[2][0]) / s, (m[1][2] + m[2][1]) / s, 0.25f * s, (m[1][0] - m[0][1]) / s)
            }
        }
    }
}
