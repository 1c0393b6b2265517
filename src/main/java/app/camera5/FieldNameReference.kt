package app.camera5

import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.scan.pro.Tool

/**
 * The values CaptureControls derives from its properties, one per [kind]: 0 the focus lock (null while focus is
 * automatic, else the flag stored with the manual distance), 1 the exposure lock (null for automatic exposure,
 * true when locked, false for a manual setting), 2 whether the active tool is in its automatic setting, 3 whether
 * the active tool can take a tapped point, 4 whether the white balance layout shows, 5 whether the camera preview
 * shows (capture mode), 6 whether one of the more-controls toggles is on, 7 whether the focus peaking overlay shows.
 */
class FieldNameReference(private val state: CaptureControls, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = with(state) {
        when (kind) {
            0 -> manualFocusDistance?.second
            1 -> when (manualExposure) {
                AutoExposureMode.Default -> null
                AutoExposureMode.Locked -> true
                else -> false
            }
            2 -> when (toolActive) {
                Tool.Focus -> manualFocusLocked == null
                Tool.Exposure -> manualExposureLocked == null
                Tool.WhiteBalance -> !whiteBalanceLock
                else -> false
            }
            3 -> when (toolActive) {
                Tool.Focus, Tool.Exposure -> true
                Tool.WhiteBalance -> awbPointSupported
                else -> false
            }
            4 -> toolActive == Tool.WhiteBalance
            5 -> mode == RenderMode.Capture
            6 -> flashActive || torchActive || focusPeakActive
            else -> focusPeakActive && cameraPreviewVisible
        }
    }
}
