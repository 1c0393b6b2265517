package app.camera4

import geometry.Quaternion
import geometry.Vector

/**
 * Pose and intrinsics of the camera that took a capture, as the scanner records them and as the
 * capture's XMP sidecar stores them. Every part is optional.
 */
data class CameraCalibration(
    val position: Vector?,
    val rotation: Quaternion?,
    val gravity: Vector?,
    /** Focal length relative to the longer image side. */
    val focalLength: Float?,
    /** Offset of the principal point from the image centre, in longer-side units. */
    val principalPoint: Pair<Float, Float>?,
    val skew: Float?,
    val distortion: FloatArray?,
)
