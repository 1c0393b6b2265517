/*
 * Carries one image's lens calibration and distortion arrays, either of which may be null,
 * together with a gravity vector.
 */
package app.camera5

data class ImageMeta(
    val lensIntrinsicCalibration: FloatArray?,
    val lensDistortion: FloatArray?,
    val gravity: geometry.Vector
)
