/*
 * Named camera pose with optional intrinsics; data-class equals compares the FloatArray field by
 * reference.
 */
package app.camera4

import geometry.Quaternion
import geometry.Vector

data class Camera(
    val name: String,
    val position: Vector,
    val rotation: Quaternion,
    val aspect: Float?,
    val focalLength: Float?,
    val principalPoint: Pair<Float, Float>?,
    val skew: Float?,
    val distortionCoefficients: FloatArray?
)
