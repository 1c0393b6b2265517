package app.arcamera

import com.google.ar.core.Pose
import java.util.UUID

/**
 * Metadata of captured image.
 */
data class ImageMeta(
    val requestId: UUID,
    val pose: Pose,
    val autoCapture: Boolean,
    val faceFactor: Float?,
    val lensIntrinsicCalibration: FloatArray?,
    val lensDistortion: FloatArray?,
)
