/*
 * Stand-in for ARCore's Pose (com.google.ar:core, not served on Maven Central): a rigid transform, translation
 * plus unit quaternion (x, y, z, w), with the members the app calls.
 */
package com.google.ar.core

class Pose(translation: FloatArray, rotation: FloatArray) {
    private val t = floatArrayOf(translation[0], translation[1], translation[2])
    private val q = floatArrayOf(rotation[0], rotation[1], rotation[2], rotation[3])

    val translation: FloatArray get() = t.copyOf()
    val rotationQuaternion: FloatArray get() = q.copyOf()

    fun tx() = t[0]
    fun ty() = t[1]
    fun tz() = t[2]

    /** This pose applied after [rhs]: the result maps a point p to this(rhs(p)). */
    fun compose(rhs: Pose): Pose {
        val (ax, ay, az, aw) = q
        val (bx, by, bz, bw) = rhs.q
        val rotation = floatArrayOf(
            aw * bx + ax * bw + ay * bz - az * by,
            aw * by - ax * bz + ay * bw + az * bx,
            aw * bz + ax * by - ay * bx + az * bw,
            aw * bw - ax * bx - ay * by - az * bz)
        val moved = rotateVector(rhs.t)
        return Pose(floatArrayOf(moved[0] + t[0], moved[1] + t[1], moved[2] + t[2]), rotation)
    }

    fun inverse(): Pose {
        val conjugate = Pose(floatArrayOf(0f, 0f, 0f), floatArrayOf(-q[0], -q[1], -q[2], q[3]))
        val back = conjugate.rotateVector(t)
        return Pose(floatArrayOf(-back[0], -back[1], -back[2]), conjugate.q)
    }

    fun rotateVector(v: FloatArray): FloatArray {
        val (qx, qy, qz, qw) = q
        val tx = 2f * (qy * v[2] - qz * v[1])
        val ty = 2f * (qz * v[0] - qx * v[2])
        val tz = 2f * (qx * v[1] - qy * v[0])
        return floatArrayOf(
            v[0] + qw * tx + (qy * tz - qz * ty),
            v[1] + qw * ty + (qz * tx - qx * tz),
            v[2] + qw * tz + (qx * ty - qy * tx))
    }

    fun transformPoint(p: FloatArray): FloatArray {
        val r = rotateVector(p)
        return floatArrayOf(r[0] + t[0], r[1] + t[1], r[2] + t[2])
    }

    /** Axis [axis] (0 x, 1 y, 2 z) of this pose's frame, scaled by [scale]. */
    fun getTransformedAxis(axis: Int, scale: Float): FloatArray {
        val unit = FloatArray(3)
        unit[axis] = scale
        return rotateVector(unit)
    }

    /** Writes this pose as a column-major 4x4 matrix into [dest] at [offset]. */
    fun toMatrix(dest: FloatArray, offset: Int) {
        val x = getTransformedAxis(0, 1f)
        val y = getTransformedAxis(1, 1f)
        val z = getTransformedAxis(2, 1f)
        for (i in 0..2) {
            dest[offset + i] = x[i]
            dest[offset + 4 + i] = y[i]
            dest[offset + 8 + i] = z[i]
            dest[offset + 12 + i] = t[i]
        }
        dest[offset + 3] = 0f
        dest[offset + 7] = 0f
        dest[offset + 11] = 0f
        dest[offset + 15] = 1f
    }

    override fun toString() = "t:[x:%.3f, y:%.3f, z:%.3f], q:[x:%.2f, y:%.2f, z:%.2f, w:%.2f]"
        .format(t[0], t[1], t[2], q[0], q[1], q[2], q[3])

    companion object {
        @JvmField
        val IDENTITY = Pose(floatArrayOf(0f, 0f, 0f), floatArrayOf(0f, 0f, 0f, 1f))
    }
}
