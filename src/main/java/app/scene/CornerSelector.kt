package app.scene

import android.content.Context
import app.collect.linePlaneIntersection
import app.collect.vector3
import kotlin.math.abs
import app.render.BoundingBoxRenderer
import com.evrivel.realityscan.glutil.Camera2
import geometry.FloatMatrix
import geometry.Vector

class CornerSelector(context: Context) {

    val density = context.resources.displayMetrics.density

    val lastPosition = vector3(0f, 0f, 0f)
    val matrixScratch: FloatMatrix
    val cornerVectors: Array<Vector>

    init {
        // The matrix and the four vectors share one buffer
        val storage = FloatArray(32)
        matrixScratch = FloatMatrix(storage, 0)
        // Vector i starts at offset 16 + 4i, after the 16 matrix floats, so offsets 16, 20, 24 and
        // 28 fill the 32 floats.
        cornerVectors = Array(4) {
            Vector(storage, it * 4 + 16)
        }
    }

    var viewWidth = 0
    var viewHeight = 0
    var sceneState: BoundingBoxRenderer? = null
    var camera: Camera2? = null
    var selectedCorner: Int? = null
    var dirty = false

    /** Returns the corner closest to the given view position within the touch radius, or null. */
    fun pickCorner(box: BoundingBoxRenderer, x: Float, y: Float): Int? {
        val camera = this.camera ?: return null
        var corner: Int? = null
        val point = vector3(0f, 0f, 0f)
        var closestDistance = Float.MAX_VALUE
        for (index in 0 until 8) {
            box.getCorner(point, index)
            camera.project(point, point)
            // Maps clip x from [-1, 1] to pixels, then subtracts the touch x; e.g. clip x 0 on a
            // 1080 wide view gives 540.
            point.x = (point.x / 2f + 0.5f) * viewWidth - x
            val normalizedY = point.y / 2f + 0.5f
            val height = viewHeight.toFloat()
            // View y grows downward, so the touch y is flipped to bottom-up before subtracting.
            point.y = normalizedY * height - (height - y)
            point.z = 0f
            val distance = point.length()
            // Only corners within 32 dp of the touch qualify, and the nearest one wins.
            if (distance < 32 * density && distance < closestDistance) {
                corner = index
                closestDistance = distance
            }
        }
        return corner
    }

    fun projectCorner(box: BoundingBoxRenderer, camera: Camera2, index: Int) {
        // Inverse view-projection to unproject the touch position on the near plane
        camera.viewProjection.invertTo(matrixScratch)

        cornerVectors[0].apply {
            set(2f * lastPosition.x / viewWidth - 1f, 1f - 2f * lastPosition.y / viewHeight, -1f, 1f)
        }

        matrixScratch.multiplyVector(cornerVectors[0], cornerVectors[1])
        // Dividing by w gives a world-space point.
        cornerVectors[1].perspectiveDivide()

        with(cornerVectors[2]) {
            camera.getPosition(this)
        }

        with(cornerVectors[3]) {
            box.getCorner(this, index)
        }

        // Intersect the camera ray with the plane through the corner
        linePlaneIntersection(
            cornerVectors[1],
            cornerVectors[2],
            cornerVectors[3],
            cornerVectors[2],
            cornerVectors[0]
        )

        val result = cornerVectors[0]

        val matModel = box.modelMatrix
        val matTmp = box.projectionMatrix

        val corner = box.cornerOffset

        val vec0 = vector3(0f, 0f, 0f)
        box.getCorner(vec0, index)
        val vec1 = vector3(0f, 0f, 0f)
        // Opposite corner within the same group of four; e.g. index 1 pairs with 3 and index 5
        // with 7.
        box.getCorner(vec1, (index + 2) % 4 + if (index >= 4) 4 else 0)

        if (index >= 4) {
            // Axis between the opposite corner and the picked corner
            val upNormal = vector3(0f, 0f, 0f)
            upNormal.setBetween(vec1, vec0)
            linePlaneIntersection(vec1, upNormal, result, upNormal, result)
        }

        // Delta from previous position to current
        val line2 = vector3(0f, 0f, 0f)
        line2.setBetween(vec0, result)

        // Move the center by half the delta
        val center = box.center
        center.combine(line2, { c, d -> c + d / 2f }, center)

        // Overwrites matTmp with the inverse model matrix, which takes the diagonal into the box's
        // local frame.
        matModel.invertTo(matTmp)

        // Diagonal to the opposite corner in model space
        corner.setBetween(vec1, result)
        matTmp.multiplyVector(corner, corner)

        // Update the size from the local diagonal, which spans 2 units for the current size
        val size = box.size
        size.combine(corner, { s, d -> s * abs(d) / 2f }, size)

        box.updateTransform()
    }
}
