package app.dravitix

import android.graphics.RectF
import com.evrivel.realityscan.glutil.Camera2
import geometry.FloatMatrix
import geometry.Vector

/**
 * A screen-space selection: a rectangle or a closed outline in normalized device coordinates
 * (-1..1, y up), seen through the view-projection of [camera] at the time of the selection.
 */
class VertexSelector private constructor(camera: Camera2, private val rect: RectF?, private val outline: List<Pair<Float, Float>>?) {

    constructor(camera: Camera2, rect: RectF) : this(camera, rect, null)

    constructor(camera: Camera2, outline: List<Pair<Float, Float>>) : this(camera, null, outline)

    /** The camera may move on, so its view-projection is kept as it was. */
    private val viewProjection = FloatMatrix().also { camera.viewProjectionMatrix.copyTo(it) }
    private val clip = FloatArray(8)

    /** Whether the world position [point] lies between the near and far planes and inside the selection. */
    fun contains(point: Vector): Boolean {
        clip[0] = point.x
        clip[1] = point.y
        clip[2] = point.z
        clip[3] = 1f
        android.opengl.Matrix.multiplyMV(clip, 4, viewProjection.data, viewProjection.offset, clip, 0)
        val w = clip[7]
        if (w <= 0f || clip[6] < -w || clip[6] > w) return false
        val x = clip[4] / w
        val y = clip[5] / w
        rect?.let { return it.contains(x, y) }
        return insideOutline(x, y, outline.orEmpty())
    }

    /** Even-odd rule: a point is inside when a ray to the right crosses the outline an odd number of times. */
    private fun insideOutline(x: Float, y: Float, points: List<Pair<Float, Float>>): Boolean {
        var inside = false
        var j = points.lastIndex
        for (i in points.indices) {
            val (xi, yi) = points[i]
            val (xj, yj) = points[j]
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        return inside
    }

    override fun toString(): String = "VertexSelector(rect=$rect, outline=${outline?.size} points)"
}
