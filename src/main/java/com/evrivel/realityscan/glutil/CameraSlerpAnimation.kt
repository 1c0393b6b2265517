package com.evrivel.realityscan.glutil

import app.camera2.FileNameUtils
import app.matrix.FastMath
import app.matrix.FastMathConfig
import app.matrix.Quaternion
import app.matrix.b_2
import geometry.Vector
import pairs.VectorPair

/**
 * Moves an OrthoCamera between two poses. The look-at point travels between the two points of
 * startCameraPair, orientation is slerped between two quaternions, and the projection scale is
 * interpolated linearly from startScale2 to endScale2.
 */
class CameraSlerpAnimation(
    @JvmField val startCameraPair: VectorPair,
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
            startCameraPair.first as Vector,
            startCameraPair.second as Vector,
            t
        )

        val inVectors = arrayOf(startVector, endVector)
        val proj = rotationState.vectors
        val outVectors = inVectors

        val glMatrix = rotationState.rotation
        val interpolation = rotationState.interpolator
        val startQuat = interpolation.tertiary as Quaternion
        val endQuat = interpolation.secondary as Quaternion

        val outQuat = interpolation.quaternary as Quaternion

        // This is the four-component dot product of the start and end quaternions.
        val dot = FastMath.multiplyAdd(startQuat.x, endQuat.x,
            FastMath.multiplyAdd(startQuat.y, endQuat.y,
                FastMath.multiplyAdd(startQuat.z, endQuat.z, endQuat.w * startQuat.w)))
        val absDot = kotlin.math.abs(dot)

        val ratio: Float
        val startRatio: Float
        // When |dot| is within 1e-6 of 1, sin(theta) is close to 0. Plain linear weights are used
        // instead so the code never divides by it.
        if (1.0f - absDot > 1.0E-6f) {
            val sinSquared = 1.0f - absDot * absDot
            // invSqrt is 1/sin(theta), so sinSquared * invSqrt equals sin(theta). For example,
            // absDot 0.5 gives sinSquared 0.75, sin ≈ 0.866 and theta = pi/3.
            val invSqrt = 1.0f / Math.sqrt(sinSquared.toDouble()).toFloat()
            val theta = Math.atan2((sinSquared * invSqrt).toDouble(), absDot.toDouble()).toFloat()

            val sinThetaT1 = (1.0 - t) * theta
            val sin1: Double =
                if (FastMathConfig.useFastSin) {
                    if (FastMathConfig.useSinTable) FastMath.sinFast(sinThetaT1.toFloat()).toDouble()
                    else FastMath.sinPoly(sinThetaT1)
                } else {
                    Math.sin(sinThetaT1)
                }
            startRatio = (invSqrt * sin1).toFloat()

            val sinThetaT2 = theta * t
            val sin2: Float =
                if (FastMathConfig.useFastSin) {
                    if (FastMathConfig.useSinTable) FastMath.sinFast(sinThetaT2)
                    else FastMath.sinPoly(sinThetaT2.toDouble()).toFloat()
                } else {
                    Math.sin(sinThetaT2.toDouble()).toFloat()
                }
            ratio = sin2 * invSqrt
        } else {
            startRatio = 1.0f - t
            ratio = t
        }

        // q and -q describe the same rotation. Negating the end weight for a negative dot makes
        // the slerp take the shorter arc.
        val outRatio = if (dot >= 0.0f) ratio else -ratio

        outQuat.x = FastMath.multiplyAdd(startRatio, startQuat.x, outRatio * endQuat.x)
        outQuat.y = FastMath.multiplyAdd(startRatio, startQuat.y, outRatio * endQuat.y)
        outQuat.z = FastMath.multiplyAdd(startRatio, startQuat.z, outRatio * endQuat.z)
        outQuat.w = FastMath.multiplyAdd(startRatio, startQuat.w, outRatio * endQuat.w)

        // Build rotation matrix from quaternion
        val mat4 = interpolation.primary as b_2
        val ww = outQuat.w * outQuat.w
        val xx = outQuat.x * outQuat.x
        val yy = outQuat.y * outQuat.y
        val zz = outQuat.z * outQuat.z
        val zw = outQuat.z * outQuat.w
        val zw2 = zw + zw
        val xy = outQuat.x * outQuat.y
        val xy2 = xy + xy
        val xz = outQuat.x * outQuat.z
        val xz2 = xz + xz
        val yw = outQuat.y * outQuat.w
        val yw2 = yw + yw
        val yz = outQuat.y * outQuat.z
        val yz2 = yz + yz
        val xw = outQuat.x * outQuat.w
        val xw2 = xw + xw

        val prop = mat4.d
        // Unless bit 4 of d is set, all sixteen entries are reset to identity first. The entries
        // not written below then end as 0, and s0 ends as 1.
        val isIdentity = (prop and 4) != 0
        if (!isIdentity) {
            mat4.e = 1.0f; mat4.i = 0.0f; mat4.v = 0.0f; mat4.w = 0.0f
            mat4.X = 0.0f; mat4.Y = 1.0f; mat4.Z = 0.0f; mat4.k0 = 0.0f
            mat4.l0 = 0.0f; mat4.m0 = 0.0f; mat4.n0 = 1.0f; mat4.o0 = 0.0f
            mat4.p0 = 0.0f; mat4.q0 = 0.0f; mat4.r0 = 0.0f; mat4.s0 = 1.0f
        }
        // This is the rotation matrix of a unit quaternion. For example, (0,0,0,1) gives 1 on the
        // diagonal and 0 elsewhere.
        mat4.e = ww + xx - zz - yy
        mat4.i = xy2 + zw2
        mat4.v = xz2 - yw2
        mat4.X = -zw2 + xy2
        mat4.Y = yy - zz + ww - xx
        mat4.Z = yz2 + xw2
        mat4.l0 = yw2 + xz2
        mat4.m0 = yz2 - xw2
        mat4.n0 = zz - yy - xx + ww
        mat4.d = 0b10010

        val count = Math.min(2, 2)
        val data = glMatrix.data
        val offset = glMatrix.offset
        // All sixteen entries are copied, in order, into glMatrix starting at its offset.
        data[offset] = mat4.e
        data[offset + 1] = mat4.i
        data[offset + 2] = mat4.v
        data[offset + 3] = mat4.w
        data[offset + 4] = mat4.X
        data[offset + 5] = mat4.Y
        data[offset + 6] = mat4.Z
        data[offset + 7] = mat4.k0
        data[offset + 8] = mat4.l0
        data[offset + 9] = mat4.m0
        data[offset + 10] = mat4.n0
        data[offset + 11] = mat4.o0
        data[offset + 12] = mat4.p0
        data[offset + 13] = mat4.q0
        data[offset + 14] = mat4.r0
        data[offset + 15] = mat4.s0

        var i = 0
        // outVectors is the same array as inVectors, so the rotated results land in startVector
        // and endVector themselves.
        while (i < count) {
            glMatrix.multiplyVector(proj[i], outVectors[i])
            i++
        }

        startVector.scale(-FileNameUtils.interpolate(endScale, startScale, t, startScale))

        endCamera.updateLookAt(
            result,
            outVectors[0],
            outVectors[1]
        )
        val projectionDistance = (endScale2 - startScale2) * t + startScale2
        // The 0.001 floor matches setScale, so the orthographic box never collapses to zero width.
        endCamera.updateProjection(Math.max(projectionDistance, 0.001f))
    }
}
