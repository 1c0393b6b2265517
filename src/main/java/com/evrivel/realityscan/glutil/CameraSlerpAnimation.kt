/*
 * Moves an orthographic camera from one pose toward another as progress t goes from 0 to 1. The
 * look-at center moves along a straight path. The orientation is slerped, and its two rotated
 * vectors become the offset and up vectors. The offset length and the projection scale are blended
 * linearly, and every step writes the new values into endCamera.
 */
package com.evrivel.realityscan.glutil

import geometry.Vector

class CameraSlerpAnimation(
    @JvmField val startCameraPair: Pair<Vector, Vector>,
    @JvmField val result: Vector,
    @JvmField val rotationState: RotationVectorPath,
    @JvmField val startVector: Vector,
    @JvmField val endVector: Vector,
    @JvmField val startScale: Float,
    @JvmField val endScale: Float,
    @JvmField val endCamera: OrthoCamera,
    @JvmField val startScale2: Float,
    @JvmField val endScale2: Float,
) : AbstractAnimator() {

    override fun applyProgress(t: Float) {
        result.setAlongDirection(
            startCameraPair.first,
            startCameraPair.second,
            t
        )

        val inVectors = arrayOf(startVector, endVector)
        val proj = rotationState.vectors
        val outVectors = inVectors

        val glMatrix = rotationState.rotation
        // Spherical interpolation of the orientation, taking the shorter arc, as a rotation
        // matrix.
        rotationState.startRotation.slerp(rotationState.endRotation, t, rotationState.interpolated)
        rotationState.interpolatedMatrix.rotation(rotationState.interpolated).get(glMatrix.data, glMatrix.offset)

        val count = Math.min(2, 2)
        var i = 0
        while (i < count) {
            glMatrix.multiplyVector(proj[i], outVectors[i])
            i++
        }

        // The first rotated vector becomes the eye offset. It is scaled by the blended offset
        // length, negated: for example, startScale 2, endScale 4 and t 0.5 give a factor of -3.
        startVector.scale(-(startScale + (endScale - startScale) * t))

        endCamera.updateLookAt(
            result,
            outVectors[0],
            outVectors[1]
        )
        // This is a linear blend of the two orthographic scales, floored at 0.001 as setScale
        // does.
        val projectionDistance = (endScale2 - startScale2) * t + startScale2
        endCamera.updateProjection(Math.max(projectionDistance, 0.001f))
    }
}
