package app.camera4

import geometry.Quaternion
import geometry.Vector

/**
 * One camera of the processed project (sfm.txt): the capture it belongs to (by name), its pose and
 * the intrinsics the file version holds.
 */
class Camera2(
    val name: String,
    val position: Vector,
    val rotation: Quaternion,
    val focalLength: Float?,
    val aspectRatio: Float?,
    val principalPoint: Pair<Float, Float>?,
    val skew: Float?,
    val distortion: FloatArray?,
)
