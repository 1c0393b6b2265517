/*
 * Binds the pro capture controls of a scan screen to an activity and a CaptureControls view model.
 * It turns user input into calls on those two objects and turns their state back into view
 * properties. Clicks, slider moves and the switch arrive through listener objects built with a
 * numeric source id, and onClick, onSliderValueChanged and handleCheckedChange dispatch them by
 * that id. setActivity, setViewModel, invalidateAll and onFieldChange set bits in dirtyFlags and
 * request a rebind. executeBindings then takes and clears those bits, recomputes only the value
 * groups whose masks are hit and writes them to the views and to the two included layouts.
 */
package app.scan.ui

import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.databinding.ViewDataBinding
import app.scan.ResultState
import app.scan.RunningState
import app.scan.ScanBaseActivity
import callback.ClickHandler
import callback.CheckedChangeListener
import app.scan.callback.SliderCallback
import app.scan.callback.SliderListener
import app.camera5.AutoExposureMode
import app.scan.CaptureViewModel
import app.camera5.ExposureMode
import app.camera5.CaptureControls
import app.camera5.ManualExposureSetting
import com.evrivel.realityscan.R
import com.evrivel.realityscan.scan.AutoCaptureTimed
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.evrivel.realityscan.scan.pro.Tool
import com.evrivel.realityscan.view.CollapsiblePanelLayout
import com.evrivel.realityscan.view.DiscreetSlider
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import androidx.databinding.adapters.CompoundButtonBindingAdapter
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.appcompat.content.res.AppCompatResources
import com.google.ar.core.g0_2
import kotlin.Pair

/**
 * Hands itself, with an id, to each listener created in the constructor; that id selects the
 * branch in onClick, onSliderValueChanged or handleCheckedChange.
 */
class ScanProBinding2 : ScanProBindingBase, SliderCallback, g0_2.Listener, ClickHandler {
    // Each bit marks a binding expression that has to be re-evaluated.
    private var dirtyFlags: Long = -1
    private val exposureGroup: Group
    private val timedCaptureGroup: Group
    /**
     * Passed to the activity's onMoreControls when click id 11 arrives.
     */
    private val moreButton: ImageButton
    private val reviewButton: ImageButton
    /**
     * The listener fields are built once in the constructor and attached only in the 0x40000 pass
     * of executeBindings, so they must exist before invalidateAll runs.
     */
    private val onExposureToolClick: g0_2
    private val onWhiteBalanceToolClick: g0_2
    private val onSwitchCheckedChange: CheckedChangeListener
    private val onMoreClick: g0_2
    private val onFocusToolClick: g0_2
    private val onExposureSliderChange: SliderListener
    private val onInterval5Click: g0_2
    private val onCaptureClick: g0_2
    private val onTimedCaptureToolClick: g0_2
    private val onIsoSliderChange: SliderListener
    private val onFocusSliderChange: SliderListener
    private val onInterval3Click: g0_2
    private val onReviewClick: g0_2

    /**
     * Maps the layout into 22 slots. The private constructor reads the views by slot index; slots
     * 18 and 19 are the included layouts listed in INCLUDES.
     */
    public constructor(view: View) : this(view, ViewDataBinding.mapBindings(view, 22, INCLUDES, viewIdMap)) {
    }

    /**
     * Casts each mapped slot to the view type the base class expects; a layout whose slot holds
     * another type fails here with a ClassCastException.
     */
    private constructor(view: View, objArr: Array<Any?>) : super(null, view, objArr[2] as ConstraintLayout, objArr[1] as ImageButton, objArr[7] as ImageButton, objArr[6] as ImageButton, objArr[11] as Button, objArr[12] as Button, objArr[3] as ImageView, objArr[19] as ShutterButtonBinding, objArr[18] as ImageViewBinding, objArr[0] as CollapsiblePanelLayout, objArr[9] as DiscreetSlider, objArr[8] as DiscreetSlider, objArr[10] as DiscreetSlider, objArr[17] as Switch, objArr[15] as TextView, objArr[4] as TextView, objArr[5] as TextView) {
        // Clears the tags on the mapped views; the root instead receives this binding as its tag
        // through setRootTag below.
        this.exposureToolButton.setTag(null as Any?)
        this.focusToolButton.setTag(null as Any?)
        this.timedCaptureToolButton.setTag(null as Any?)
        this.whiteBalanceToolButton.setTag(null as Any?)
        this.interval3SecondsButton.setTag(null as Any?)
        this.interval5SecondsButton.setTag(null as Any?)
        this.exposureIcon.setTag(null as Any?)
        // Included layouts report their changes to this binding.
        val captureLayout: ViewDataBinding? = this.layoutCaptureButton
        if (captureLayout != null) {
            captureLayout.containingBinding = this
        }
        val lastCaptureLayout: ViewDataBinding? = this.layoutLastCapture
        if (lastCaptureLayout != null) {
            lastCaptureLayout.containingBinding = this
        }
        // The views kept only by this class come from slots 13, 14, 16 and 21.
        this.exposureGroup = objArr[13] as Group
        this.exposureGroup.setTag(null as Any?)
        this.timedCaptureGroup = objArr[14] as Group
        this.timedCaptureGroup.setTag(null as Any?)
        this.moreButton = objArr[16] as ImageButton
        this.moreButton.setTag(null as Any?)
        this.reviewButton = objArr[21] as ImageButton
        this.reviewButton.setTag(null as Any?)
        this.panelCapturePro.setTag(null as Any?)
        this.exposureSlider.setTag(null as Any?)
        this.focusSlider.setTag(null as Any?)
        this.isoSlider.setTag(null as Any?)
        this.proSwitch.setTag(null as Any?)
        this.statusLabel.setTag(null as Any?)
        this.exposureTimeLabel.setTag(null as Any?)
        this.isoLabel.setTag(null as Any?)
        setRootTag(view)
        // The numbers are the source ids passed back to onClick, onSliderValueChanged and onCheckedChanged.
        this.onExposureToolClick = g0_2(this, 2)
        this.onWhiteBalanceToolClick = g0_2(this, 3)
        this.onSwitchCheckedChange = CheckedChangeListener(this, 12)
        this.onMoreClick = g0_2(this, 11)
        this.onFocusToolClick = g0_2(this, 1)
        this.onExposureSliderChange = SliderListener(this, 6)
        this.onInterval5Click = g0_2(this, 9)
        this.onCaptureClick = g0_2(this, 10)
        this.onTimedCaptureToolClick = g0_2(this, 4)
        this.onIsoSliderChange = SliderListener(this, 7)
        this.onFocusSliderChange = SliderListener(this, 5)
        this.onInterval3Click = g0_2(this, 8)
        this.onReviewClick = g0_2(this, 13)
        // Replaces the all-ones starting value with the full-rebind bit 0x40000 and schedules the
        // first executeBindings, which attaches the listeners created above.
        invalidateAll()
    }

    /**
     * Bit 8 feeds only the exposure-time label, the ISO label and the status model of the
     * last-capture layout (masks 0x4010c, 0x4020c and 0x40008). The activity is not registered for
     * field changes, so only another call here marks it dirty.
     */
    override fun setActivity(activity: ScanProActivity?) {
        this.activity = activity
        // Synchronized because executeBindings reads and clears the same field from the rebind.
        synchronized(this) {
            this.dirtyFlags = this.dirtyFlags or 8
        }
        notifyPropertyChanged(68)
        requestRebind()
    }

    /**
     * Registers the view model as local field 2, so its property changes reach onFieldChange. Bit
     * 4 is part of every group mask in executeBindings, so a new or null view model recomputes
     * every value that depends on it.
     */
    override fun setViewModel(viewModel: CaptureControls?) {
        updateRegistration(2, viewModel)
        this.viewModel = viewModel
        synchronized(this) {
            this.dirtyFlags = this.dirtyFlags or 4
        }
        notifyPropertyChanged(196)
        requestRebind()
    }

    /**
     * Ids 5, 6 and 7 come from the focus, exposure and ISO slider listeners. Without an activity
     * nothing is written, and any other id is ignored.
     */
    override fun onSliderValueChanged(sliderId: Int, value: Float) {
        when (sliderId) {
            7 -> {
                val activity = this.activity
                if (activity != null) {
                    // The ISO slider value is truncated to an int sensitivity, so 399.7 becomes
                    // 399.
                    val sensitivity = value.toInt()
                    val state = activity.scanState
                    val mode = state.manualExposure
                    val exposure: ManualExposureSetting? = if (mode is ManualExposureSetting) mode else null
                    // Keeps the current manual exposure time if one is set. Otherwise it falls
                    // back to the exposure time held by the state, so moving ISO while in an
                    // automatic mode still produces a complete setting.
                    val exposureTime = if (exposure != null) {
                        exposure.time
                    } else {
                        (state.exposureTimeDelegate.getValue(state, CaptureControls.delegatedProperties[5]) as Number).toLong()
                    }
                    // Writing a ManualExposureSetting replaces whatever mode was active, including
                    // an AutoExposureMode value.
                    state.manualExposure = ManualExposureSetting(exposureTime, sensitivity)
                    return
                }
            }
            6 -> {
                val activity = this.activity
                if (activity != null) {
                    // The exposure slider carries a divisor of 1E09: a value of 250 gives
                    // 4,000,000, which is the inverse of the formula executeBindings uses for the
                    // label. A value of 0 gives Infinity, which toLong turns into Long.MAX_VALUE.
                    val exposureTime = (1E09f / value).toLong()
                    val state = activity.scanState
                    val mode = state.manualExposure
                    val exposure: ManualExposureSetting? = if (mode is ManualExposureSetting) mode else null
                    // Sensitivity comes from the current manual setting if there is one, else from
                    // the state's own sensitivity.
                    val sensitivity = if (exposure != null) exposure.sensitivity else state.sensitivity
                    state.manualExposure = ManualExposureSetting(exposureTime, sensitivity)
                    return
                }
            }
            5 -> {
                val activity = this.activity
                if (activity != null) {
                    val state = activity.scanState
                    // Stores the raw slider value, paired with false, as the manual focus
                    // distance; unlike the other two ids there is no conversion.
                    state.manualFocusDistanceDelegate.setValue(state, CaptureControls.delegatedProperties[4], Pair(value, false))
                }
            }
        }
    }

    /**
     * Ids 1 to 4 select a tool, 8 and 9 set the interval, 10 captures (or, with timed capture on,
     * starts and stops it), 11 opens more options and 13 the review. Clicks with no activity or
     * view model set are ignored.
     */
    override fun onClick(source: View?, sourceId: Int) {
        when (sourceId) {
            1 -> {
                val activity = this.activity
                if (activity != null) {
                    activity.onToolSelected(Tool.Focus)
                }
            }
            2 -> {
                val activity = this.activity
                if (activity != null) {
                    activity.onToolSelected(Tool.Exposure)
                }
            }
            3 -> {
                val activity = this.activity
                if (activity != null) {
                    activity.onToolSelected(Tool.WhiteBalance)
                }
            }
            4 -> {
                val activity = this.activity
                if (activity != null) {
                    activity.onToolSelected(Tool.TimedCapture)
                }
            }
            8 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    // The interval buttons write to the view model rather than the activity, so
                    // they do nothing before setViewModel.
                    val interval = AutoCaptureTimed.Interval.Every3Seconds
                    viewModel.timedCaptureIntervalDelegate.setValue(viewModel, CaptureControls.delegatedProperties[14], interval)
                }
            }
            9 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    val interval = AutoCaptureTimed.Interval.Every5Seconds
                    viewModel.timedCaptureIntervalDelegate.setValue(viewModel, CaptureControls.delegatedProperties[14], interval)
                }
            }
            10 -> {
                val activity = this.activity
                if (activity != null) {
                    // Reads timedCaptureActive from the activity's scanState at click time, not
                    // from the bound view model.
                    if (activity.scanState.timedCaptureActive) activity.toggleScanMode() else activity.handleCaptureTap()
                }
            }
            11 -> {
                val activity = this.activity
                if (activity != null) {
                    activity.onMoreControls(this.moreButton)
                }
            }
            13 -> {
                val activity = this.activity
                if (activity != null) {
                    activity.onReviewPressed()
                }
            }
        }
    }

    /**
     * Only the pro switch has a checked-change listener (id 12), so sourceId is not inspected and
     * the button and its new state go straight to the activity. executeBindings also sets the
     * switch's checked state from the view model, so a change made there can arrive here as well,
     * not only a tap.
     */
    override fun handleCheckedChange(sourceId: Int, source: CompoundButton, isChecked: Boolean) {
        val activity: ScanBaseActivity? = this.activity
        if (activity != null) {
            activity.onAutoCaptureChanged(source, isChecked)
        }
    }

    /**
     * Takes the pending bits and clears them in one synchronized step, so changes flagged while it
     * runs start a new pass. Each value group has a mask made of 0x40000 (set by invalidateAll),
     * 0x4 (a new view model), the bits onFieldChange sets for the fields that group reads, and 0x8
     * where the activity is read. Values are computed first. Some choices then set bits above
     * 0x40000 that decide which second-step values are needed. Finally, each view is written only
     * if its mask was hit.
     */
    public override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0L
        }
        val activity = this.activity
        val viewModel = this.viewModel
        val interval5Text: String?
        val interval3Text: String?
        if ((dirtyFlags and 0x40000L) != 0L) {
            val seconds5 = AutoCaptureTimed.Interval.Every5Seconds.seconds
            val seconds3 = AutoCaptureTimed.Interval.Every3Seconds.seconds
            interval5Text = this.interval5SecondsButton.resources.getString(R.string.scan_status_intervalCapture_interval, seconds5)
            interval3Text = this.interval3SecondsButton.resources.getString(R.string.scan_status_intervalCapture_interval, seconds3)
        } else {
            interval5Text = null
            interval3Text = null
        }
        var exposureValue = 0.0f
        var captureActive = false
        var noCountdown: String?
        var captureProgress: Float
        var remainingFraction: Float
        var isoText: String?
        var focusLock: Boolean?
        var stateTerminal: Boolean
        var whiteBalanceSelected: Boolean
        var switchVisible: Boolean
        var exposureSelected: Boolean
        var exposureMode: ExposureMode?
        var exposureAuto: Boolean
        var exposureNotAuto: Boolean
        var isRunning: Boolean
        var timedCaptureSelected: Boolean
        var exposureTimeText: String?
        var intervalSeconds: Int
        var focusAuto: Boolean
        var focusSelected: Boolean
        var statusText: String?
        var focusManual: Boolean
        var interval: AutoCaptureTimed.Interval?
        var belowLimit: Boolean
        var interval5Selected: Boolean
        var captureState: ResultState?
        var timedRunning: Boolean
        var interval3Selected: Boolean
        var whiteBalanceDrawable: Drawable?
        var whiteBalanceLocked: Boolean
        // 0x7fffc covers every bit from 0x4 to 0x40000. If none of them is set, all derived values
        // keep the defaults in the else branch.
        if ((dirtyFlags and 0x7fffcL) != 0L) {
            // Tool selection uses bit 0x10, which field id 210 sets. At most one of the four flags
            // is true; a null view model or another tool leaves all four false.
            if ((dirtyFlags and 0x40014L) != 0L) {
                val tool: Tool? = if (viewModel != null) viewModel.toolActive else null
                timedCaptureSelected = tool == Tool.TimedCapture
                whiteBalanceSelected = tool == Tool.WhiteBalance
                exposureSelected = tool == Tool.Exposure
                focusSelected = tool == Tool.Focus
            } else {
                timedCaptureSelected = false
                whiteBalanceSelected = false
                exposureSelected = false
                focusSelected = false
            }
            // Auto-capture state uses bits 0x4000 and 0x800, set by field ids 22 and 205.
            val stateFlags = dirtyFlags and 0x44804L
            if (stateFlags != 0L) {
                captureState = if (viewModel != null) viewModel.autoCapture else null
                noCountdown = null
                // isRunning is computed only when 0x44004 is hit; if only the 205 bit is set it
                // stays false at this point.
                isRunning = if ((dirtyFlags and 0x44004L) != 0L) captureState is RunningState else false
                stateTerminal = if (captureState != null) captureState.isRecording() else false
                if (stateFlags != 0L) {
                    // Records which branch stateTerminal took. The not-recording bit 0x200000000
                    // later pulls in timedRunning for captureActive.
                    dirtyFlags = if (stateTerminal) dirtyFlags or 0x400000000L else dirtyFlags or 0x200000000L
                }
            } else {
                noCountdown = null
                isRunning = false
                stateTerminal = false
                captureState = null
            }
            // Exposure mode uses bit 0x80, set by field id 101. Only the Default object counts as
            // auto. Any other mode, including null from a missing view model, counts as not auto.
            val modeFlags = dirtyFlags and 0x40084L
            if (modeFlags != 0L) {
                exposureMode = if (viewModel != null) viewModel.manualExposure else null
                exposureNotAuto = exposureMode !== AutoExposureMode.Default
                exposureAuto = exposureMode === AutoExposureMode.Default
                if (modeFlags != 0L) {
                    // The not-auto bit 0x200000 later chooses between the locked and manual
                    // exposure icons.
                    dirtyFlags = if (exposureAuto) dirtyFlags or 0x400000L else dirtyFlags or 0x200000L
                }
            } else {
                exposureAuto = false
                exposureNotAuto = false
                exposureMode = null
            }
            // Timed-capture progress uses bits 0x20000 and 0x1000, set by field ids 207 and 206.
            // The interval selection inside this block needs only 0x1000.
            if ((dirtyFlags and 0x61004L) != 0L) {
                if (viewModel != null) {
                    interval = viewModel.timedCaptureInterval
                    captureProgress = (viewModel.timedCaptureProgressDelegate.getValue(viewModel, CaptureControls.delegatedProperties[15]) as Number).toFloat()
                } else {
                    captureProgress = 0.0f
                    interval = null
                }
                if ((dirtyFlags and 0x41004L) != 0L) {
                    interval3Selected = interval == AutoCaptureTimed.Interval.Every3Seconds
                    interval5Selected = interval == AutoCaptureTimed.Interval.Every5Seconds
                } else {
                    interval3Selected = false
                    interval5Selected = false
                }
                // A missing interval gives 0 seconds, which makes elapsed 0 and remainingFraction
                // 1.
                intervalSeconds = if (interval != null) interval.seconds else 0
                val interpolator: LinearInterpolator = ScanProActivity.linearInterpolator
                // With a 5-second interval at progress 0.3, elapsed is 1.5 and the value below is
                // 1 - 0.5 = 0.5. It falls from 1 toward 0 within each whole second of elapsed
                // time.
                val elapsed = intervalSeconds * captureProgress
                // Fraction of the current interval that is still left.
                remainingFraction = 1.0f - (elapsed - elapsed.toInt())
            } else {
                captureProgress = 0.0f
                remainingFraction = 0.0f
                interval5Selected = false
                interval3Selected = false
                intervalSeconds = 0
                interval = null
            }
            // The photo limit uses bits 0x10000, 0x8000 and 0x4000, set by field ids 142, 141 and
            // 22. With 49 of 50 photos belowLimit is true, and with 50 of 50 it is false. With no
            // view model the count is 0 of 0, so it is false.
            val limitFlags = dirtyFlags and 0x5c004L
            if (limitFlags != 0L) {
                val limit: Int
                val captured: Int
                if (viewModel != null) {
                    limit = viewModel.photoLimit
                    captured = viewModel.photoCount
                } else {
                    limit = 0
                    captured = 0
                }
                belowLimit = captured < limit
                if (limitFlags != 0L) {
                    // The limit-reached bit 0x20000000 later reads the run state, so the capture
                    // button can stay enabled while running.
                    dirtyFlags = if (belowLimit) dirtyFlags or 0x40000000L else dirtyFlags or 0x20000000L
                }
            } else {
                belowLimit = false
            }
            // The ISO label is recomputed for field id 176 (0x200) or a new activity (0x8).
            if ((dirtyFlags and 0x4020cL) != 0L) {
                val sensitivity = if (viewModel != null) viewModel.sensitivity else 0
                val iso: Int
                if (activity != null) {
                    // Reads the ISO slider through the activity's binding, so the label shows 0
                    // until an activity is set.
                    val slider: DiscreetSlider = activity.binding.pro.isoSlider
                    val values = slider.values
                    // Shows the slider step nearest to the sensitivity. A slider without steps
                    // shows 0.
                    val index = slider.valueIndexer.valueAt(sensitivity.toFloat())
                    iso = (if (index >= 0 && index < values.size) values[index] else 0.0f).toInt()
                } else {
                    iso = 0
                }
                isoText = this.isoLabel.resources.getString(R.string.scan_pro_iso, iso)
            } else {
                isoText = null
            }
            // The guidance text uses bit 0x2000, set by field id 24; it is null when there is no
            // view model.
            statusText = if ((dirtyFlags and 0x42004L) != 0L && viewModel != null) {
                viewModel.autoCaptureGuidance
            } else {
                null
            }
            // White balance uses bit 0x400, set by field id 225. A lock shows the lock icon; any
            // other case, including a missing view model, shows the auto icon.
            val whiteBalanceFlags = dirtyFlags and 0x40404L
            if (whiteBalanceFlags != 0L) {
                whiteBalanceLocked = if (viewModel != null) viewModel.whiteBalanceLock else false
                if (whiteBalanceFlags != 0L) {
                    dirtyFlags = dirtyFlags or (if (whiteBalanceLocked) 67108864L else 33554432L)
                }
                whiteBalanceDrawable = if (whiteBalanceLocked) {
                    AppCompatResources.getDrawable(this.whiteBalanceToolButton.context, R.drawable.ic_wb_lock_36)
                } else {
                    AppCompatResources.getDrawable(this.whiteBalanceToolButton.context, R.drawable.ic_wb_auto_36)
                }
            } else {
                whiteBalanceLocked = false
                whiteBalanceDrawable = null
            }
            // The exposure label is recomputed for field id 57 (0x100) or a new activity.
            if ((dirtyFlags and 0x4010cL) != 0L) {
                val exposureTime: Long = if (viewModel != null) {
                    (viewModel.exposureTimeDelegate.getValue(viewModel, CaptureControls.delegatedProperties[5]) as Number).toLong()
                } else {
                    0L
                }
                // Reverses the slider formula: 4,000,000 gives 250. An exposure time of 0 gives
                // Infinity, which picks the fastest step.
                val shutterSpeed = 1E09f / exposureTime
                if (activity != null) {
                    val slider: DiscreetSlider = activity.binding.pro.exposureSlider
                    val values = slider.values
                    // The nearest slider step; a slider without steps leaves exposureValue at 0.
                    val index = slider.valueIndexer.valueAt(shutterSpeed)
                    if (index >= 0 && index < values.size) {
                        exposureValue = values[index]
                    }
                }
                // Without an activity the label text is null. With an activity but no matching
                // slider step, the formatter receives 0.
                exposureTimeText = if (activity != null) activity.formatExposureValue(exposureValue) else null
            } else {
                exposureTimeText = null
            }
            // Uses bit 0x20, set by field id 103. The focus controls count as manual whenever a
            // manual focus distance is present.
            focusManual = (dirtyFlags and 0x40024L) != 0L && (if (viewModel != null) viewModel.manualFocusDistance else null) != null
            // Focus lock uses bit 0x40, set by field id 104. A null lock value means auto focus.
            // Otherwise the bit 0x8000000 later picks the lock or the manual icon from the boxed
            // value.
            val focusFlags = dirtyFlags and 0x40044L
            if (focusFlags != 0L) {
                focusLock = if (viewModel != null) {
                    viewModel.manualFocusLockedDelegate.getValue(viewModel, CaptureControls.delegatedProperties[16]) as Boolean?
                } else {
                    null
                }
                focusAuto = focusLock == null
                if (focusFlags != 0L) {
                    dirtyFlags = if (focusAuto) dirtyFlags or 0x10000000L else dirtyFlags or 0x8000000L
                }
            } else {
                focusLock = null
                focusAuto = false
            }
            // Whether timed capture runs uses the bits of field ids 207, 206 and 205. The bit
            // 0x1000000 marks a running timer, so the countdown text is built later.
            val timedFlags = dirtyFlags and 0x61804L
            if (timedFlags != 0L) {
                timedRunning = if (viewModel != null) viewModel.timedCaptureActive else false
                if (timedFlags != 0L) {
                    dirtyFlags = if (timedRunning) dirtyFlags or 0x1000000L else dirtyFlags or 0x800000L
                }
                // The value passed for the switch is the opposite of timedRunning, and it is
                // computed only when 0x40804 is hit.
                switchVisible = if ((dirtyFlags and 0x40804L) != 0L) !timedRunning else false
            } else {
                timedRunning = false
                switchVisible = false
            }
        } else {
            // No bit in range: every value takes a neutral default. No view writer below runs,
            // since all their masks lie inside 0x7fffc; only the included layouts' pending
            // bindings still run at the end.
            noCountdown = null
            captureProgress = 0.0f
            remainingFraction = 0.0f
            interval3Selected = false
            focusSelected = false
            whiteBalanceLocked = false
            switchVisible = false
            focusManual = false
            interval5Selected = false
            exposureNotAuto = false
            timedCaptureSelected = false
            whiteBalanceSelected = false
            exposureSelected = false
            exposureAuto = false
            isRunning = false
            belowLimit = false
            focusAuto = false
            intervalSeconds = 0
            stateTerminal = false
            timedRunning = false
            whiteBalanceDrawable = null
            exposureMode = null
            captureState = null
            focusLock = null
            isoText = null
            exposureTimeText = null
            statusText = null
            interval = null
        }
        // Reached when the photo limit is hit. It reads the run state again, since it was not read
        // above if 0x44004 was clear, so capture stays available while running.
        if ((dirtyFlags and 0x20000000L) != 0L) {
            if (viewModel != null) {
                captureState = viewModel.autoCapture
            }
            isRunning = captureState is RunningState
        }
        // Not-auto exposure: Locked shows the lock icon, and any other non-Default mode shows the
        // manual icon.
        val manualExposureFlags = dirtyFlags and 0x200000L
        var exposureDrawable: Drawable?
        if (manualExposureFlags != 0L) {
            val exposureLocked = exposureMode === AutoExposureMode.Locked
            if (manualExposureFlags != 0L) {
                dirtyFlags = dirtyFlags or (if (exposureLocked) 4294967296L else 2147483648L)
            }
            exposureDrawable = if (exposureLocked) {
                AppCompatResources.getDrawable(this.exposureIcon.context, R.drawable.ic_exposure_lock_32)
            } else {
                AppCompatResources.getDrawable(this.exposureIcon.context, R.drawable.ic_exposure_manual_32)
            }
        } else {
            exposureDrawable = null
        }
        // A focus lock value is present: true shows the lock icon and false the manual icon.
        val manualFocusFlags = dirtyFlags and 0x8000000L
        var focusDrawable: Drawable?
        if (manualFocusFlags != 0L) {
            val focusLocked = ViewDataBinding.safeUnbox(focusLock)
            if (manualFocusFlags != 0L) {
                dirtyFlags = dirtyFlags or (if (focusLocked) 1048576L else 524288L)
            }
            focusDrawable = if (focusLocked) {
                AppCompatResources.getDrawable(this.focusToolButton.context, R.drawable.ic_focus_lock_32)
            } else {
                AppCompatResources.getDrawable(this.focusToolButton.context, R.drawable.ic_focus_manual_32)
            }
        } else {
            focusDrawable = null
        }
        // Not recording: captureActive then depends on whether timed capture runs, so the value is
        // read here in case it was not read above.
        if ((dirtyFlags and 0x200000000L) != 0L) {
            if (viewModel != null) {
                timedRunning = viewModel.timedCaptureActive
            }
            // Sets 0x1000000 again from the fresh value, so the countdown below is built whenever
            // the timer runs.
            if ((dirtyFlags and 0x61804L) != 0L) {
                dirtyFlags = if (timedRunning) dirtyFlags or 0x1000000L else dirtyFlags or 0x800000L
            }
        }
        // In the exposure group an auto mode overrides the icon with the auto icon; outside the
        // group the drawable is dropped.
        val exposureFlags = dirtyFlags and 0x40084L
        if (exposureFlags != 0L) {
            if (exposureAuto) {
                exposureDrawable = AppCompatResources.getDrawable(this.exposureIcon.context, R.drawable.ic_exposure_auto_32)
            }
        } else {
            exposureDrawable = null
        }
        val focusFlagsSet = (dirtyFlags and 0x40044L) != 0L
        if (focusFlagsSet) {
            if (focusAuto) {
                focusDrawable = AppCompatResources.getDrawable(this.focusToolButton.context, R.drawable.ic_focus_auto_32)
            }
        } else {
            focusDrawable = null
        }
        val limitFlagsSet = (dirtyFlags and 0x5c004L) != 0L
        // Capture is available below the limit or while running; at 50 of 50 photos it is enabled
        // only in a RunningState.
        val captureAvailable = if (limitFlagsSet) (if (belowLimit) true else isRunning) else false
        val activeFlags = dirtyFlags and 0x44804L
        if (activeFlags != 0L) {
            // The capture button shows as recording when the state is recording, or otherwise
            // whenever timed capture runs.
            captureActive = if (!stateTerminal) timedRunning else true
        }
        val remainingSecondsText: String?
        if ((dirtyFlags and 0x1000000L) != 0L) {
            if (viewModel != null) {
                interval = viewModel.timedCaptureInterval
                captureProgress = (viewModel.timedCaptureProgressDelegate.getValue(viewModel, CaptureControls.delegatedProperties[15]) as Number).toFloat()
            }
            // Prefers the freshly read interval and falls back to the seconds computed above.
            val seconds = if (interval != null) interval.seconds else intervalSeconds
            remainingSecondsText = Math.ceil((seconds * (1.0f - captureProgress)).toDouble()).toInt().toString()
        } else {
            remainingSecondsText = null
        }
        val countdownFlagsSet = (dirtyFlags and 0x61804L) != 0L
        // The capture button's content description gets the countdown only while the timer runs;
        // otherwise it gets null.
        val countdown = if (countdownFlagsSet && timedRunning) remainingSecondsText else noCountdown
        // Listeners and interval labels are attached only on a full rebind (0x40000), which the
        // constructor's invalidateAll ensures for the first pass.
        if ((dirtyFlags and 0x40000L) != 0L) {
            this.exposureToolButton.setOnClickListener(this.onExposureToolClick)
            this.focusToolButton.setOnClickListener(this.onFocusToolClick)
            this.timedCaptureToolButton.setOnClickListener(this.onTimedCaptureToolClick)
            this.whiteBalanceToolButton.setOnClickListener(this.onWhiteBalanceToolClick)
            TextViewBindingAdapter.setText(this.interval3SecondsButton, interval3Text)
            this.interval3SecondsButton.setOnClickListener(this.onInterval3Click)
            TextViewBindingAdapter.setText(this.interval5SecondsButton, interval5Text)
            this.interval5SecondsButton.setOnClickListener(this.onInterval5Click)
            this.layoutCaptureButton.setClickListener(this.onCaptureClick)
            c1_2.h(this.moreButton, this.onMoreClick)
            c1_2.h(this.reviewButton, this.onReviewClick)
            c1_2.i(this.exposureSlider, this.onExposureSliderChange)
            c1_2.i(this.focusSlider, this.onFocusSliderChange)
            c1_2.i(this.isoSlider, this.onIsoSliderChange)
            this.proSwitch.setOnCheckedChangeListener(this.onSwitchCheckedChange)
        }
        // Marks the active tool's button as selected and passes the same flags for the exposure
        // group, the timed-capture group and the focus slider.
        if ((dirtyFlags and 0x40014L) != 0L) {
            this.exposureToolButton.isSelected = exposureSelected
            this.focusToolButton.isSelected = focusSelected
            this.timedCaptureToolButton.isSelected = timedCaptureSelected
            this.whiteBalanceToolButton.isSelected = whiteBalanceSelected
            c1_2.e(this.exposureGroup, exposureSelected)
            c1_2.e(this.timedCaptureGroup, timedCaptureSelected)
            c1_2.e(this.focusSlider, focusSelected)
        }
        // The activated state is applied only on API 11 and later. The exposure button and both
        // exposure sliders are activated whenever the mode is not Default.
        if (exposureFlags != 0L) {
            if (ViewDataBinding.SDK_INT >= 11) {
                this.exposureToolButton.isActivated = exposureNotAuto
                this.exposureSlider.isActivated = exposureNotAuto
                this.isoSlider.isActivated = exposureNotAuto
            }
            this.exposureIcon.setImageDrawable(exposureDrawable)
        }
        if ((dirtyFlags and 0x40024L) != 0L && ViewDataBinding.SDK_INT >= 11) {
            this.focusToolButton.isActivated = focusManual
            this.focusSlider.isActivated = focusManual
        }
        if (focusFlagsSet) {
            this.focusToolButton.setImageDrawable(focusDrawable)
        }
        if ((dirtyFlags and 0x40804L) != 0L) {
            if (ViewDataBinding.SDK_INT >= 11) {
                this.timedCaptureToolButton.isActivated = timedRunning
            }
            // Writes into the included capture-button binding directly and marks its dirty bit
            // 0x4, so its own executePendingBindings at the end applies the value.
            val captureLayout = this.layoutCaptureButton
            captureLayout.isActive = timedRunning
            synchronized(captureLayout) {
                captureLayout.dirtyFlags = captureLayout.dirtyFlags or 4L
            }
            captureLayout.notifyPropertyChanged(46)
            requestRebind()
            c1_2.e(this.proSwitch, switchVisible)
        }
        if ((dirtyFlags and 0x40404L) != 0L) {
            if (ViewDataBinding.SDK_INT >= 11) {
                this.whiteBalanceToolButton.isActivated = whiteBalanceLocked
            }
            this.whiteBalanceToolButton.setImageDrawable(whiteBalanceDrawable)
        }
        if ((dirtyFlags and 0x41004L) != 0L && ViewDataBinding.SDK_INT >= 11) {
            this.interval3SecondsButton.isActivated = interval3Selected
            this.interval5SecondsButton.isActivated = interval5Selected
        }
        // The switch's checked state mirrors whether the auto-capture state is recording, and
        // setCanRecord gets whether it is a RunningState.
        if ((dirtyFlags and 0x44004L) != 0L) {
            this.layoutCaptureButton.setCanRecord(isRunning)
            CompoundButtonBindingAdapter.setChecked(this.proSwitch, stateTerminal)
        }
        if (activeFlags != 0L) {
            this.layoutCaptureButton.setRecording(captureActive)
        }
        if (limitFlagsSet) {
            this.layoutCaptureButton.setEnabledState(captureAvailable)
        }
        if (countdownFlagsSet) {
            // Same pattern as above for the content description, using the child's bit 0x40.
            val captureLayout = this.layoutCaptureButton
            captureLayout.contentDescription = countdown
            synchronized(captureLayout) {
                captureLayout.dirtyFlags = captureLayout.dirtyFlags or 0x40L
            }
            captureLayout.notifyPropertyChanged(37)
            requestRebind()
        }
        if ((dirtyFlags and 0x61004L) != 0L) {
            // Pushes remainingFraction as the progress, using the child's bit 0x1.
            val captureLayout = this.layoutCaptureButton
            captureLayout.progress = remainingFraction
            synchronized(captureLayout) {
                captureLayout.dirtyFlags = captureLayout.dirtyFlags or 1L
            }
            captureLayout.notifyPropertyChanged(47)
            requestRebind()
        }
        // The last-capture layout receives the view model on 0x40004 and the activity on 0x40008.
        if ((dirtyFlags and 0x40004L) != 0L) {
            this.layoutLastCapture.setIconModel(viewModel)
        }
        if ((dirtyFlags and 0x40008L) != 0L) {
            this.layoutLastCapture.setStatusModel(activity)
        }
        if ((dirtyFlags and 0x42004L) != 0L) {
            TextViewBindingAdapter.setText(this.statusLabel, statusText)
        }
        if ((dirtyFlags and 0x4010cL) != 0L) {
            TextViewBindingAdapter.setText(this.exposureTimeLabel, exposureTimeText)
        }
        if ((dirtyFlags and 0x4020cL) != 0L) {
            TextViewBindingAdapter.setText(this.isoLabel, isoText)
        }
        // Runs the included layouts last, after every property above has been pushed into them, so
        // they rebind with this pass's values in one step.
        this.layoutLastCapture.executePendingBindings()
        this.layoutCaptureButton.executePendingBindings()
    }

    /**
     * Pending if this binding or either included layout has bits left. The lock is held only while
     * reading this binding's own flags.
     */
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true
            }
        }
        if (this.layoutLastCapture.hasPendingBindings()) {
            return true
        }
        if (this.layoutCaptureButton.hasPendingBindings()) {
            return true
        }
        return false
    }

    /**
     * Overwrites the flags with 0x40000 rather than OR-ing it in. Every group mask includes that
     * bit, so the next pass recomputes everything and reattaches the listeners. The included
     * layouts are invalidated as well.
     */
    public override fun invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 262144L
        }
        this.layoutLastCapture.invalidateAll()
        this.layoutCaptureButton.invalidateAll()
        requestRebind()
    }

    /**
     * Local field 2 is the view model registered in setViewModel. Each known field id sets one bit
     * that selects value groups in executeBindings, and fieldId 0 (the whole object) sets 0x4,
     * like a new view model. Local fields 0 and 1 react only to fieldId 0, with bits 0x1 and 0x2.
     * Returns true when a bit was set and false for any other id.
     */
    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        if (localFieldId != 0) {
            when (localFieldId) {
                2 -> {
                    if (fieldId == 0) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 4
                            return true
                        }
                    }
                    // Field id 210 feeds only the tool selection (mask 0x40014).
                    if (fieldId == 210) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 16
                            return true
                        }
                    }
                    // Field ids 103 and 104 feed focus activation and the focus icon.
                    if (fieldId == 103) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 32
                            return true
                        }
                    }
                    if (fieldId == 104) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 64
                            return true
                        }
                    }
                    if (fieldId == 101) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 128
                            return true
                        }
                    }
                    // Field ids 57 and 176 feed the exposure-time and ISO labels.
                    if (fieldId == 57) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 256
                            return true
                        }
                    }
                    if (fieldId == 176) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 512
                            return true
                        }
                    }
                    if (fieldId == 225) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 1024
                            return true
                        }
                    }
                    // Field ids 205, 206 and 207 feed the timed-capture values; 206 also drives
                    // the interval buttons.
                    if (fieldId == 205) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 2048
                            return true
                        }
                    }
                    if (fieldId == 206) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 4096
                            return true
                        }
                    }
                    if (fieldId == 24) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 8192
                            return true
                        }
                    }
                    // Field id 22 feeds both the auto-capture state and the photo-limit check.
                    if (fieldId == 22) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 16384
                            return true
                        }
                    }
                    if (fieldId == 141) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 32768
                            return true
                        }
                    }
                    if (fieldId == 142) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 65536
                            return true
                        }
                    }
                    if (fieldId == 207) {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 131072
                            return true
                        }
                    }
                }
                1 -> if (fieldId == 0) {
                    synchronized(this) {
                        this.dirtyFlags = this.dirtyFlags or 2
                        return true
                    }
                }
            }
        } else if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags = this.dirtyFlags or 1
                return true
            }
        }
        return false
    }

    /**
     * Layout metadata shared by every instance and passed to mapBindings.
     */
    public companion object {
        val INCLUDES: ViewDataBinding.IncludedLayouts
        val viewIdMap: SparseIntArray

        init {
            INCLUDES = ViewDataBinding.IncludedLayouts(22)
            // Root slot 0 contains the two included layouts, placed in slots 18 and 19 in the
            // order of the names.
            INCLUDES.setIncludes(0, arrayOf("layout_last_capture", "layout_capture_button"), intArrayOf(18, 19), intArrayOf(R.layout.layout_last_capture, R.layout.layout_capture_button))
            viewIdMap = SparseIntArray()
            // Maps the view with id layout_controls to slot 20.
            viewIdMap.put(R.id.layout_controls, 20)
        }
    }
}
