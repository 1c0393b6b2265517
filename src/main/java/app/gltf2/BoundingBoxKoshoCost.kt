/*
 * Scores edges and tests points against a box- or cylinder-shaped BoundingBox by mapping them into
 * the box's local frame, where the bounds are -1..1 on each axis. The constructor inverts the
 * composed box matrix once into transform. a then returns how far an edge gets before it leaves
 * those bounds, and b tells whether a point lies inside. c separately pre-multiplies each root
 * node of a scene by the inverse of a matrix built from the box's center and rotation. Every call
 * to a or b overwrites the shared corners pair.
 */
package app.gltf2

import android.opengl.Matrix
import app.bounds.BoundingBoxMatrices
import app.collect.vector3
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.model.BoundingBox
import com.google.android.gms.internal.mlkit_vision_face_bundled.nf_2
import geometry.FloatMatrix
import geometry.Vector
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Edge cost based on a bounding box (box or cylinder), evaluated in the box's normalized local space.
 */
class BoundingBoxKoshoCost(
    private val boundingBox: BoundingBox,
) : nf_2() {
    private val transform = FloatMatrix()
    private val corners = Array<Vector>(2) { vector3(0f, 0f, 0f) }

    override fun c(gltfModel: GltfModel, scene: Int) {
        val local = FloatMatrix()
        val model = FloatMatrix()
        val nodes = gltfModel.scenes[scene].nodes.map { nodeIndex -> gltfModel.nodes[nodeIndex] }
        for (node in nodes) {
            // The matrix is rebuilt from identity for each node in the same order: translate to
            // the center, rotate, then translate back, so its inverse undoes the rotation about
            // the center.
            model.setIdentity()
            model.translate(boundingBox.center)
            boundingBox.rotation.applyTo(model)
            Matrix.translateM(model.data, model.offset, -boundingBox.center.x, -boundingBox.center.y, -boundingBox.center.z)
            model.invertTo(local)
            val oldMatrix = node.matrix
            val newMatrix: FloatMatrix = node.matrix ?: FloatMatrix()
            // When a matrix exists, newMatrix and node.matrix are the same object, so the old
            // values are copied out first; Matrix.multiplyMM leaves results undefined when the
            // output overlaps an input.
            val oldData = oldMatrix.data.copyOfRange(oldMatrix.offset, oldMatrix.offset + 16)
            Matrix.multiplyMM(newMatrix.data, newMatrix.offset, local.data, local.offset, oldData, 0)
        }
    }

    init {
        val model = FloatMatrix()
        BoundingBoxMatrices.compose(boundingBox, model)
        model.invertTo(transform)
    }

    /** NaN and negative denominators are replaced by 1. */
    private fun Float.orOneIfNegative(): Float = if (isNaN() || this < 0f) 1f else this

    override fun a(v0: Vector, v1: Vector): Float {
        transform.multiplyVector(v0, corners[0])
        transform.multiplyVector(v1, corners[1])

        var fromRadialCost = 1f
        var fromHorizontalCost = 1f
        var fromVerticalCost = 1f
        var fromDepthCost = 1f
        if (boundingBox.shape == BoundingBox.Shape.Cylinder) {
            // Cylinders use the radius in the x-z plane instead of separate x and z tests; with r0
            // = 0.5 and r1 = 1.5 the cost is (1 - 0.5) / (1.5 - 0.5) = 0.5.
            val fromVBoundR = sqrt(corners[0].x * corners[0].x + corners[0].z * corners[0].z)
            val toVBoundR = sqrt(corners[1].x * corners[1].x + corners[1].z * corners[1].z)
            fromRadialCost = if (toVBoundR <= 1) {
                1f
            } else {
                (toVBoundR - fromVBoundR).orOneIfNegative().let { denom -> (1 - fromVBoundR) / denom }
            }
        } else {
            // The ratio is the fraction of the way from v0 toward v1 at which x reaches the bound;
            // for example, x0 = 0.5 and x1 = 2 give (1 - 0.5) / (2 - 0.5) = 1/3.
            fromHorizontalCost = if (abs(corners[1].x) <= 1f) {
                1f
            } else {
                ((1 - abs(corners[0].x)) / (abs(corners[1].x) - abs(corners[0].x)).orOneIfNegative())
            }
        }

        fromVerticalCost = if (abs(corners[1].y) <= 1f) {
            1f
        } else {
            ((1 - abs(corners[0].y)) / (abs(corners[1].y) - abs(corners[0].y)).orOneIfNegative())
        }

        // Depth stays 1 for cylinders, because the radial cost already covers z.
        fromDepthCost = if (boundingBox.shape == BoundingBox.Shape.Cylinder) {
            fromDepthCost
        } else {
            if (abs(corners[1].z) <= 1f) {
                1f
            } else {
                ((1 - abs(corners[0].z)) / (abs(corners[1].z) - abs(corners[0].z)).orOneIfNegative())
            }

        }


        // smallest of the per-axis ratios; an end point inside the unit bounds gives 1
        return min(min(fromRadialCost, fromHorizontalCost), min(fromVerticalCost, fromDepthCost))
    }

    override fun b(v: Vector): Boolean {
        transform.multiplyVector(v, corners[0])
        // For a cylinder the point must also lie within unit radius in x-z, so a cube corner such
        // as (0.9, 0, 0.9) counts as outside.
        return abs(corners[0].x) <= 1f && abs(corners[0].y) <= 1
                && abs(corners[0].z) <= 1f
                && (boundingBox.shape != BoundingBox.Shape.Cylinder || corners[0].x * corners[0].x + corners[0].z * corners[0].z <= 1f)
    }

    override fun toString(): String {
        return "GltfSamuraiBoundingBoxKosho(boundingBox=$boundingBox)"
    }

}
