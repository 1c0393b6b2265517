/*
 * Works as a parameterless function that reads one value from the shared CameraControlState each
 * time it is invoked, with the kind fixed at construction choosing which value. Calling it again
 * after the state changes returns the current reading.
 */
package app.camera5

import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.scan.pro.Tool

/**
 * Reads one value derived from [CameraControlState]; [kind] selects which one.
 */
class ScanStateProbe(
    val state: CameraControlState,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> state.manualFocusDistance?.second
        // Gives a three-way result: false for shutter priority, true for manual exposure, and null
        // for auto.
        1 -> when (state.manualExposure) {
            is ShutterPriority -> false
            ManualExposure -> true
            Auto -> null
        }
        // True while the active tool's setting is still automatic or unlocked; crop or no tool
        // gives false.
        2 -> when (state.toolActive) {
            Tool.Exposure -> state.manualExposure == Auto
            Tool.Focus -> state.manualFocusDistance == null
            Tool.WhiteBalance -> !state.isWhiteBalanceLock
            Tool.Crop, null -> false
        }
        3 -> when (state.toolActive) {
            Tool.Exposure, Tool.Focus -> true
            Tool.WhiteBalance -> state.isToolReady
            Tool.Crop, null -> false
        }
        4 -> state.renderMode == RenderMode.Capture &&
            state.toolActive == Tool.WhiteBalance &&
            !state.isToolReady
        5 -> state.renderMode == RenderMode.Capture
        6 -> state.isFlashActive || state.isTorchActive || state.isFocusPeakActive
        else -> state.renderMode == RenderMode.Capture && state.isFocusPeakActive
    }
}
