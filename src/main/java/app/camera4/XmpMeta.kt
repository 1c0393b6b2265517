/*
 * Optional pose, gravity and intrinsics; equals compares the FloatArray field by reference.
 */
package app.camera4

import geometry.Quaternion
import geometry.Vector

data class XmpMeta(
    val position: Vector?,
    val rotation: Quaternion?,
    val gravity: Vector?,
    val focalLength: Float?,
    val principalPoint: Pair<Float, Float>?,
    val skew: Float?,
    val distortionCoefficients: FloatArray?
)
