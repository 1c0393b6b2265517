/*
 * Line geometry on Vector: where a line crosses a plane, the parameters for where two lines
 * intersect, and builders for points (w = 1) and directions (w = 0). Returned parameters are
 * multiples of the given direction vectors.
 */
package app.collect

import geometry.Vector
import kotlin.math.abs
import kotlin.math.sqrt

fun linePlaneIntersection(
    linePoint: Vector,
    lineVector: Vector,
    planePoint: Vector,
    planeNormal: Vector,
    result: Vector?
): Float? {
    val lineDirection = planeNormal.dot(lineVector)
    // A near-zero normal·direction means the line is parallel to the plane, so there is no single
    // crossing and null is returned.
    if (abs(lineDirection) < 0.000001) {
        return null
    }

    val tX = linePoint.x - planePoint.x
    val tY = linePoint.y - planePoint.y
    val tZ = linePoint.z - planePoint.z
    val distance = planeNormal.x * tX + planeNormal.y * tY + planeNormal.z * tZ
    // t solves normal·(linePoint + t·lineVector − planePoint) = 0; e.g. plane z = 0 with normal
    // (0,0,1), line from (0,0,5) along (0,0,−1): distance 5, lineDirection −1, t = 5.
    val t = -distance / lineDirection
    if (result != null) {
        result.setAlongDirection(linePoint, lineVector, t)
    }
    return t
}

fun lineIntersectionParams(
    p1: Vector,
    dir1: Vector,
    p2: Vector,
    dir2: Vector
): Pair<Float, Float>? {
    val scratch = Vector.pool
    // The pool's scratch vectors are shared, so each use locks it.
    synchronized(scratch) {
        dir1.cross(dir2, scratch[0])
        if (scratch[0].lengthSquared() < 0.000001) {
            return null
        }
        val dot = dir1.dot(dir2)
        val elen = sqrt((dir1.lengthSquared() * dir2.lengthSquared()).toDouble()).toFloat()
        // The cross-product test above shrinks with short directions; this cosine test rejects
        // near-parallel lines of any length.
        if (abs(dot / elen) > 0.999999) {
            return null
        }
        scratch[1].setBetween(p1, p2)

        val f0: Float
        val f1: Float

        // get line0 param
        dir2.cross(scratch[0], scratch[2])
        // A triple product of dir2, the common normal scratch[0] and the offset scratch[1],
        // divided by the normal's squared length.
        f0 = scratch[2].dot(scratch[1]) / scratch[0].dot(scratch[0])
        // get line1 param
        dir1.cross(scratch[0], scratch[3])
        f1 = scratch[3].dot(scratch[1]) / scratch[0].dot(scratch[0])
        return f0 to f1
    }
}

fun lineIntersectionPoints(
    p1: Vector,
    dir1: Vector,
    p2: Vector,
    dir2: Vector,
    pair: Pair<Vector, Vector>?
): Pair<Vector, Vector>? =
    lineIntersectionParams(p1, dir1, p2, dir2)?.let {
        val line0Param = it.first
        val line1Param = it.second
        (pair ?: vector3(0f, 0f, 0f) to vector3(0f, 0f, 0f)).apply {
            first.setAlongDirection(p1, dir1, line0Param)
            second.setAlongDirection(p2, dir2, line1Param)
        }
    }

inline fun vector3(p0: Float, p1: Float, p2: Float): Vector = Vector(
    floatArrayOf(
        p0,
        p1,
        p2,
        1f
    ),
    0
)

inline fun vectorFromArray(data: FloatArray): Vector {
    return when {
        3 < data.size -> {
            Vector(data, 0)
        }
        // Exactly three values make a direction (w = 0); fewer than three throw.
        3 == data.size -> directionVector(data[0], data[1], data[2])
        else -> throw RuntimeException("Insufficient FloatArray length for a vector")
    }
}

inline fun directionVector(p0: Float, p1: Float, p2: Float): Vector = Vector(
    floatArrayOf(
        p0,
        p1,
        p2,
        0f
    ),
    0
)

inline fun zeroDirection(): Vector = directionVector(0f, 0f, 0f)
