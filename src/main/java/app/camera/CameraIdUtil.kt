package app.camera

import app.camera.impl.CameraConfigImpl
import app.camera.impl.CameraInfoWrapper
import app.camera2.CameraIdentifier

/**
 * Creates [CameraIdentifier] instances from [CameraInfoWrapper] instances.
 */
object CameraIdUtil {
    /**
     * Combines the camera ID of [primaryInfo] with the optional camera ID of [secondaryCameraInfo]
     * and the compatibility ID of the primary camera's configuration.
     *
     * @param primaryInfo The primary [CameraInfoWrapper], providing the primary camera ID and the
     *   compatibility ID.
     * @param secondaryCameraInfo Optional secondary [CameraInfoWrapper]; null when there is none.
     * @return A [CameraIdentifier] populated with the combined camera IDs.
     */
    @JvmStatic
    fun combineCameraIds(
        primaryInfo: CameraInfoWrapper,
        secondaryCameraInfo: CameraInfoWrapper?,
    ): CameraIdentifier {
        // Extract secondary camera ID if available
        val secondaryCameraID = secondaryCameraInfo?.let { it.cameraInfo.getCameraId() }

        // Extract the compatibility ID from the primary camera's configuration
        val compatibilityId = (primaryInfo.cameraConfig as CameraConfigImpl).compatibilityId

        // Extract primary camera ID
        val primaryCameraID = primaryInfo.cameraInfo.getCameraId()

        // Build the list of all camera IDs: the primary ID, followed by the secondary ID if present
        val allCameraIds =
            mutableListOf(primaryCameraID).apply {
                // The primary ID is always first; the list holds one or two entries.
                secondaryCameraID?.let { add(it) }
            }

        // The compatibility ID comes only from the primary camera's configuration. That
        // configuration must be a CameraConfigImpl, or the cast throws ClassCastException.
        return CameraIdentifier(
            allCameraIds,
            compatibilityId,
        )
    }
}
