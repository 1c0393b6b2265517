package procamera

import android.annotation.SuppressLint
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.util.Range
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.lifecycle.lifecycleScope
import app.camera5.AutoExposureMode
import app.camera5.ScanGestureDetector
import app.preview.CameraListener
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.evrivel.realityscan.scan.pro.Tool
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * The pro camera's listener: it fills the focus, shutter and ISO sliders from the bound camera, clears a failed
 * capture, and meters focus, exposure and white balance where the preview is tapped. A tap while the focus or
 * exposure tool is set by hand gives that tool back to automatic through [onToolSelected] first.
 */
class CameraController(val target: ScanProActivity, private val onToolSelected: (Tool) -> Unit) : CameraListener(target) {

    private val taps = ScanGestureDetector(target, object : GestureDetector.SimpleOnGestureListener() {
        // The taps reach the preview's parent, which the preview leaves them to: only those on the preview count.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val preview = target.binding.previewView
            if (e.x < preview.left || e.x > preview.right || e.y < preview.top || e.y > preview.bottom) return false
            onTap(e.x - preview.left, e.y - preview.top)
            return true
        }
    })

    init {
        target.captureDelegate.listener = this
        @SuppressLint("ClickableViewAccessibility")
        (target.binding.previewView.parent as View).setOnTouchListener { _, event -> taps.onTouchEvent(event) }
    }

    override fun onCameraInfo(info: Camera2CameraInfo) {
        target.sensorRotation = info.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        target.activeArrayRect = info.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE)
            ?.takeIf { it.width() > 0 }

        // Focus distances from 0 (far) to the nearest the lens focuses, in 30 equal steps.
        val nearest = info.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
        val focusValues = (0..30).map { it * nearest / 30 }
        // Shutter speeds as 1/x seconds and ISO values, each kept where the sensor supports it.
        val exposureRange = info.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
        target.shutterSpeedValues = SHUTTER_SPEEDS.filter { exposureRange?.contains((1E9f / it).toLong()) == true }
        val isoRange: Range<Int>? = info.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
        target.isoValues = ISO_VALUES.filter { isoRange?.contains(it.toInt()) == true }

        val controls = target.binding.proControls
        controls.focusSlider.setItems(focusValues, null)
        @Suppress("UNCHECKED_CAST")
        controls.exposureTimeSlider.setItems(target.shutterSpeedValues as List<Float>, null)
        @Suppress("UNCHECKED_CAST")
        controls.isoSlider.setItems(target.isoValues as List<Float>, null)
    }

    override fun onCaptureFailed(requestId: UUID, flushed: Boolean) {
        target.runOnUiThread {
            target.isCapturing = false
            target.captureIds.remove(requestId.toString())
            if (!flushed) target.showError(target.getString(R.string.scan_error_capture))
        }
    }

    override fun onError(error: Throwable) {
        target.runOnUiThread { target.showError(target.getString(R.string.scan_error_camera)) }
    }

    private fun onTap(x: Float, y: Float) {
        val state = target.scanState
        when (state.toolActive) {
            Tool.Focus -> if (state.manualFocusDistance != null) onToolSelected(Tool.Focus)
            Tool.Exposure -> if (state.manualExposure != AutoExposureMode.Default) onToolSelected(Tool.Exposure)
            else -> {}
        }
        val point = target.binding.previewView.meteringPointFactory.createPoint(x, y)
        target.lifecycleScope.launch { target.captureDelegate.startFocusAndMetering2(point, true, true, true) }
    }

    companion object {
        val SHUTTER_SPEEDS = listOf(
            8000f, 6400f, 5000f, 4000f, 3200f, 2500f, 2000f, 1600f, 1250f, 1000f, 800f, 640f, 500f, 400f, 320f, 250f,
            200f, 160f, 125f, 100f, 80f, 60f, 50f, 40f, 30f, 25f, 20f, 15f, 13f, 10f, 8f, 6f, 5f, 4f, 3.3333333f,
            2.5f, 2f, 1.6666666f, 1.25f, 1f
        )
        val ISO_VALUES = listOf(
            25f, 30f, 40f, 50f, 60f, 80f, 100f, 125f, 160f, 200f, 250f, 320f, 400f, 500f, 640f, 800f, 1000f, 1250f,
            1600f, 2000f, 2500f, 3200f, 4000f, 5000f, 6400f, 8000f, 10000f, 12800f, 16000f, 20000f, 25600f, 51200f,
            102400f, 204800f, 409600f
        )
    }
}
