/*
 * Turns changes in a ScanProActivity's scanState into side effects. Each branch of invoke reads
 * the current scanState value and pushes it to captureDelegate's camera settings, the pro sliders,
 * the lock button, status messages, analytics or the auto-capture controllers. No state is kept
 * between calls, so the result depends only on scanState at call time. Focus peaking spans three
 * branches: 2 installs or clears the analyzer, 10 builds the filter whose callback fills
 * focusPeakBitmap, and 3 clears that bitmap.
 */
package app.camera5

import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import app.onboarding.getAnalytics
import app.scan.RunningState
import app.ui.fromLocked
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.evrivel.realityscan.scan.pro.Tool
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.measurement.b4_2
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each instance runs one action picked by actionId. Ids 0 to 19 have their own branch, and any
 * other id falls through to the torch branch. invoke returns Unit for every id except 10, which
 * returns a new RenderScriptImageFilter.
 */
class ScanProActions(val activity: ScanProActivity, val actionId: Int) : () -> Any {
    override fun invoke(): Any {
        val activity = activity
        when (actionId) {
            0 -> {
                activity.onToolSelected(Tool.WhiteBalance)
            }
            1 -> {
                activity.captureDelegate.updatePreviewSurface(
                    activity.scanState.cameraPreviewVisible
                )
            }
            2 -> {
                activity.scanState.focusPeakActive
                activity.showStatusMessage(
                    activity.getString(
                        if (activity.scanState.focusPeakActive) R.string.scan_pro_focus_peaking_on
                        else
                            R.string.scan_pro_focus_peaking_off
                    )
                )
                // The lazy transformer is created only the first time peaking turns on. While
                // peaking is off the analyzer becomes null, and applyFocusPeaking receives that
                // same null.
                val cd = activity.captureDelegate
                cd.analyzer = if (activity.scanState.focusPeakActive) activity.lazyTransformer.value else null
                cd.applyFocusPeaking(cd.analyzer)
            }
            3 -> {
                activity.scanState.focusPeakBitmap = null
            }
            4 -> { // sync the focus slider
                val vm = activity.scanState
                // The slider follows focusDistance only while the Focus tool is open and the
                // manual distance is either null or has a true second component. A pair whose
                // second component is false leaves the slider value as it is.
                if (vm.toolActive == Tool.Focus) {
                    val focus = vm.manualFocusDistance
                    if (focus == null || focus.second) {
                        activity.binding.pro.focusSlider.value = vm.focusDistance
                    }
                }
            }
            5 -> { // exposureTime
                val vm = activity.scanState
                // Sliders are not overwritten from camera values while a ManualExposureSetting is
                // in force.
                if (vm.toolActive == Tool.Exposure &&
                    vm.manualExposure !is ManualExposureSetting
                ) {
                    // The slider holds the reciprocal of exposureTime scaled by 1e9, so an
                    // exposureTime of 20,000,000 shows as 50.
                    activity.binding.pro.exposureSlider.value = 1_000_000_000f / vm.exposureTime
                }
            }
            6 -> { // iso
                val vm = activity.scanState
                if (vm.toolActive == Tool.Exposure &&
                    vm.manualExposure !is ManualExposureSetting
                ) {
                    activity.binding.pro.isoSlider.value = vm.sensitivity.toFloat()
                }
            }
            7 -> { // position the lock button for the selected tool
                // The when covers every Tool value. No tool or TimedCapture returns without moving
                // the button, and the other three tools pick an offset of -4, 0 or -10 for b4_2.a.
                when (activity.scanState.toolActive ?: return Unit) {
                    Tool.Focus -> -4f
                    Tool.Exposure -> 0f
                    Tool.WhiteBalance -> -10f
                    Tool.TimedCapture -> return Unit
                }.let {
                    // The same rounded result sets both topMargin and marginEnd.
                    val topMargin = b4_2.a(activity, it).roundToInt()
                    activity.binding.imageButtonLock.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        this.topMargin = topMargin
                        marginEnd = topMargin
                    }
                }
            }
            8 -> { // interval capture switched on or off
                val vm = activity.scanState

                activity.showStatusMessage(
                    activity.getString(
                        if (vm.timedCaptureActive) R.string.scan_status_intervalCapture_on
                        else R.string.scan_status_intervalCapture_off
                    )
                )

                // A RunningState is replaced by the state it keeps in prev, so the running
                // auto-capture state is left before activate is called.
                val state = vm.autoCapture
                (state as? RunningState)?.let {
                    vm.autoCapture = it.prev
                }

                // activate receives 1 when timed capture is on and 0 when it is off.
                activity.autoCapture.activate(if (vm.timedCaptureActive) 1 else 0)
            }
            9 -> { // capture interval changed
                val vm = activity.scanState
                val count = vm.timedCaptureInterval.quantity
                // count is passed twice: once to pick the plural form and once as the format
                // argument.
                activity.showStatusMessage(
                    activity.resources.getQuantityString(
                        R.plurals.scan_status_intervalCapture_set,
                        count,
                        count
                    )
                )
                val autoCaptureTimed = activity.timedAutoCapture
                val interval = vm.timedCaptureInterval
                // Nothing happens when the interval is unchanged. A new interval restarts the
                // timer only if it is already running, so a stopped timer stays stopped.
                if (autoCaptureTimed.interval != interval) {
                    autoCaptureTimed.interval = interval
                    if (autoCaptureTimed.isRunning) {
                        autoCaptureTimed.restart()
                    }
                }
            }
            10 -> { // edge overlay analyzer
                // The filter's callback writes focusPeakBitmap through runOnUiThread, so the field
                // is written only on the UI thread. Branch 3 clears the same field.
                return RenderScriptImageFilter(activity) { activity.runOnUiThread { activity.scanState.focusPeakBitmap = it } }
            }
            11 -> {
                val vm = activity.scanState
                // reset the progress bar unless timed capture is running
                if (vm.autoCapture !is RunningState) {
                    // Cancelling first stops the progress animation started by
                    // ScanProUpdateAction. Its update listener would otherwise write animatedValue
                    // back over the zero.
                    activity.binding.pro.layoutCaptureButton.progressBar.animate().cancel()
                    vm.timedCaptureProgress = 0f
                }
            }
            12 -> { // render mode changed
                // The when covers every RenderMode, mapping Capture, Review and BoundingBox to
                // panels 0, 1 and 2.
                val modeIndex = when (activity.scanState.mode) {
                    RenderMode.Capture -> 0
                    RenderMode.Review -> 1
                    RenderMode.BoundingBox -> 2
                }
                // Main.immediate runs selectPanel at once when already on the main thread instead
                // of posting it. lifecycleScope ties the coroutine to the activity's lifecycle.
                activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                    activity.panelSwitcher.selectPanel(modeIndex, true)
                }
            }
            13 -> { // left capture mode
                // Leaving Capture mode resets auto-capture, and entering it does nothing here.
                if (activity.scanState.mode != RenderMode.Capture) {
                    activity.autoCapture.reset()
                }
            }
            14 -> {
                val vm = activity.scanState
                vm.manualFocusDistance.toString()
                // A null manual distance means AutoFocusState. Otherwise only the pair's first
                // component is kept, so a pair (d, true) becomes ManualFocusSetting(d).
                val focus = vm.manualFocusDistance
                    ?.let { ManualFocusSetting(it.first) }
                    ?: AutoFocusState
                activity.captureDelegate.cameraSettings.focus = focus
            }
            15 -> { // focus lock state changed
                val vm = activity.scanState
                // manualFocusLocked has three states: true locked, false manual and null auto. The
                // same value picks the message and, through fromLocked, the analytics mode.
                val isLocked = vm.manualFocusLocked
                activity.showStatusMessage(
                    activity.getString(
                        when (isLocked) {
                            true -> R.string.scan_pro_focus_locked
                            false -> R.string.scan_pro_focus_manual
                            null -> R.string.scan_pro_focus_auto
                        }
                    )
                )
                activity.getAnalytics()
                    .submitEvent(
                        AEvent.FocusControl(
                            AParam.CameraControlMode.fromLocked(
                                vm.manualFocusLocked
                            )
                        )
                    )
            }
            16 -> {
                val vm = activity.scanState
                vm.manualExposure.toString()
                // Unlike focus in branch 14, manualExposure goes to the camera settings as is,
                // with no conversion.
                activity.captureDelegate.cameraSettings.exposure = vm.manualExposure
            }
            17 -> { // exposure lock state changed
                val vm = activity.scanState
                val isLocked = vm.manualExposureLocked
                activity.showStatusMessage(
                    activity.getString(
                        when (isLocked) {
                            true -> R.string.scan_pro_exposure_locked
                            false -> R.string.scan_pro_exposure_manual
                            null -> R.string.scan_pro_exposure_auto
                        }
                    )
                )
                activity.getAnalytics()
                    .submitEvent(
                        AEvent.ExposureControl(
                            AParam.CameraControlMode.fromLocked(
                                vm.manualExposureLocked
                            )
                        )
                    )
            }
            18 -> { // white balance lock changed
                val scanState = activity.scanState
                scanState.whiteBalanceLock
                activity.showStatusMessage(
                    activity.getString(
                        if (scanState.whiteBalanceLock) R.string.scan_pro_wb_locked
                        else R.string.scan_pro_wb_auto
                    )
                )
                // The lock reaches the camera settings before the event is sent. The event maps
                // the Boolean onto CameraControlModeNoManual, Locked or Auto.
                activity.captureDelegate.cameraSettings.whiteBalanceLock = scanState.whiteBalanceLock
                activity.getAnalytics()
                    .submitEvent(
                        AEvent.WhiteBalanceControl(
                            if (scanState.whiteBalanceLock) AParam.CameraControlModeNoManual.Locked
                            else AParam.CameraControlModeNoManual.Auto
                        )
                    )
            }
            19 -> {
                val scanState = activity.scanState
                scanState.flashActive
                activity.showStatusMessage(
                    activity.getString(
                        if (scanState.flashActive) R.string.scan_pro_flash_on
                        else R.string.scan_pro_flash_off
                    )
                )
                // Flash state goes to the camera settings, then the event records On or Off.
                activity.captureDelegate.cameraSettings.flashActive = scanState.flashActive
                activity.getAnalytics().submitEvent(
                    AEvent.FlashControl(
                        if (scanState.flashActive) AParam.OnOff.On
                        else AParam.OnOff.Off
                    )
                )
            }
            else -> {
                // Reached for id 20 and above and for any negative id. Unlike flash, a torch
                // change sends no analytics event.
                val scanState = activity.scanState
                scanState.torchActive
                activity.showStatusMessage(
                    activity.getString(
                        if (scanState.torchActive) R.string.scan_pro_torch_on
                        else R.string.scan_pro_torch_off
                    )
                )
                activity.captureDelegate.cameraSettings.torchActive = scanState.torchActive
            }
        }
        return Unit
    }
}
