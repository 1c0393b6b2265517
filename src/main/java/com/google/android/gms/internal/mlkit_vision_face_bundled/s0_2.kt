package com.google.android.gms.internal.mlkit_vision_face_bundled

import kotlin.math.hypot

/** The app's outline simplifier. */
object s0_2 {
    /**
     * Drops the points of [points] that lie within [tolerance] of the line through their kept
     * neighbours (Ramer-Douglas-Peucker); the first and the last point are always kept.
     */
    @JvmStatic
    fun a(points: List<Pair<Float, Float>>, tolerance: Float): List<Pair<Float, Float>> {
        if (points.size < 3) return points
        val keep = BooleanArray(points.size)
        keep[0] = true
        keep[points.lastIndex] = true
        val ranges = ArrayDeque<Pair<Int, Int>>()
        ranges.addLast(0 to points.lastIndex)
        while (ranges.isNotEmpty()) {
            val (first, last) = ranges.removeLast()
            var farthest = -1
            var farthestDistance = tolerance
            for (i in first + 1 until last) {
                val d = distance(points[i], points[first], points[last])
                if (d > farthestDistance) {
                    farthest = i
                    farthestDistance = d
                }
            }
            if (farthest != -1) {
                keep[farthest] = true
                ranges.addLast(first to farthest)
                ranges.addLast(farthest to last)
            }
        }
        return points.filterIndexed { i, _ -> keep[i] }
    }

    /** Distance of [p] from the line through [a] and [b] (from [a] when they coincide). */
    private fun distance(p: Pair<Float, Float>, a: Pair<Float, Float>, b: Pair<Float, Float>): Float {
        val dx = b.first - a.first
        val dy = b.second - a.second
        val length = hypot(dx, dy)
        if (length == 0f) return hypot(p.first - a.first, p.second - a.second)
        return kotlin.math.abs(dy * p.first - dx * p.second + b.first * a.second - b.second * a.first) / length
    }
}
