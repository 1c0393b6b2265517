package reminder

import android.content.Context
import app.camera5.NoImageCaptureSettings
import app.scan.CaptureViewModel
import com.evrivel.realityscan.scan.GuidanceSeverity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.util.DebouncedSetter
import com.google.android.gms.internal.mlkit_vision_face_bundled.f0_2

/**
 * The pro screen's guidance line: in capture mode the reminder after a minute without a photo (while fewer than
 * 20 are taken) and the photos left near the limit, in review the offline notice, in crop an invalid box.
 */
class CaptureReminder {
    lateinit var context: Context
    lateinit var scanState: CaptureViewModel
    lateinit var state: NoImageCaptureSettings
    /** Sets [NoImageCaptureSettings.noImageCapturedFor1Minute] a minute after the last photo. */
    lateinit var timer: DebouncedSetter<Boolean>

    fun update() {
        val remaining = Math.max(0, scanState.photoLimit - scanState.photoCount)
        val (severity, message) = when (scanState.mode) {
            RenderMode.Capture -> when {
                state.noImageCapturedFor1Minute && scanState.photoCount < 20 -> GuidanceSeverity.Default to f0_2.b(
                    context.getText(R.string.scan_guidance_noCaptureFor1Minute_title),
                    context.getString(R.string.scan_guidance_noCaptureFor1Minute_message, 20)
                )
                remaining in 48..50 || remaining in 23..25 ->
                    GuidanceSeverity.Default to context.getString(R.string.scan_guidance_captureLimitWarning, remaining)
                else -> GuidanceSeverity.Default to ""
            }
            RenderMode.Review -> GuidanceSeverity.Default to
                if (scanState.connection == Connection.MobileDataOffline || scanState.connection == Connection.NoConnectionOffline) {
                    context.getString(R.string.scan_guidance_reviewOffline)
                } else ""
            RenderMode.BoundingBox -> if (scanState.invalidBoundingBox) {
                GuidanceSeverity.Warning to f0_2.a(
                    context,
                    R.string.scan_guidance_boundingBoxInvalid_title,
                    R.string.scan_guidance_boundingBoxInvalid_message
                )
            } else GuidanceSeverity.Default to ""
        }
        scanState.guidanceMessage = message
        scanState.guidanceSeverity = severity
    }
}
