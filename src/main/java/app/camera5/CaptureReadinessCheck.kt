/*
 * Returns one of two Boolean conditions over a CameraUiState, chosen by kind. Kind 0 is the flash
 * condition, and any other kind is the torch condition.
 */
package app.camera5

class CaptureReadinessCheck(
    private val owner: CameraUiState,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> owner.flashActive && !owner.whiteBalanceLock &&
            owner.exposure == AutoExposureMode.Default
        else -> owner.torchActive && owner.cameraReady && owner.previewViewVisible
    }
}
