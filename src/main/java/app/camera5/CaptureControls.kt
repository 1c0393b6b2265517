/*
 * Holds the capture screen's camera-control state as twenty-four delegated properties on a
 * CaptureViewModel subclass. Sixteen are writable, each backed by an ObservableProperty with a
 * default value, and eight are read-only, each backed by a BindableExpression that is given this
 * instance. Every delegate is a public field, so callers can reach it as well as the property. The
 * explicit getters and the single setter call a delegate's getValue or setValue directly, passing
 * a KProperty taken by index from the companion array, so that array's order ties each accessor to
 * its property.
 */
package app.camera5

import android.graphics.Bitmap
import android.graphics.PointF
import com.evrivel.realityscan.scan.AutoCaptureTimed
import com.evrivel.realityscan.scan.pro.Tool
import com.evrivel.realityscan.util.BindableExpression
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import app.bindable.ObservableProperty
import app.scan.CaptureViewModel
import kotlin.reflect.KProperty

/**
 * Kotlin runs the field initialisers top to bottom, so all sixteen ObservableProperty fields exist
 * before any BindableExpression field is built.
 */
class CaptureControls : CaptureViewModel() {
    // Each delegate is keyed by an id derived from its property's name.
    val toolActiveDelegate = ObservableProperty<Tool?>(j1_2.a("toolActive"), null)
    val toolWidgetOffsetDelegate = ObservableProperty<PointF>(j1_2.a("toolWidgetOffset"), PointF(0f, 0f))
    /**
     * awbPointSupported is the only Boolean flag here that starts true.
     */
    val awbPointSupportedDelegate = ObservableProperty<Boolean>(j1_2.a("awbPointSupported"), true)
    /**
     * focusDistance and timedCaptureProgress both start at 0f.
     */
    val focusDistanceDelegate = ObservableProperty<Float>(j1_2.a("focusDistance"), 0f)
    /**
     * Starts null. getManualFocusDistance2 returns this value as Pair<*, *>?, so callers of that
     * getter must cast the parts back to Float and Boolean themselves.
     */
    val manualFocusDistanceDelegate = ObservableProperty<Pair<Float, Boolean>?>(j1_2.a("manualFocusDistance"), null)
    /**
     * The default is the Long 10 * 1000 * 1000 = 10,000,000.
     */
    val exposureTimeDelegate = ObservableProperty<Long>(j1_2.a("exposureTime"), 10 * 1000 * 1000L)
    /**
     * Starts at 800. getSensitivity2 reads it through Number.toInt() rather than casting to Int.
     */
    val sensitivityDelegate = ObservableProperty<Int>(j1_2.a("sensitivity"), 800)
    /**
     * The declared type is ExposureMode, but the starting value is AutoExposureMode.Default.
     * setManualExposure2 is a second way to write it.
     */
    val manualExposureDelegate = ObservableProperty<ExposureMode>(j1_2.a("manualExposure"), AutoExposureMode.Default)
    /**
     * Entries 8–11 and 13 are flags that start false.
     */
    val whiteBalanceLockDelegate = ObservableProperty<Boolean>(j1_2.a("whiteBalanceLock"), false)
    val flashActiveDelegate = ObservableProperty<Boolean>(j1_2.a("flashActive"), false)
    val torchActiveDelegate = ObservableProperty<Boolean>(j1_2.a("torchActive"), false)
    val focusPeakActiveDelegate = ObservableProperty<Boolean>(j1_2.a("focusPeakActive"), false)
    val focusPeakBitmapDelegate = ObservableProperty<Bitmap?>(j1_2.a("focusPeakBitmap"), null)
    val timedCaptureActiveDelegate = ObservableProperty<Boolean>(j1_2.a("timedCaptureActive"), false)
    /**
     * The timed-capture interval starts at Every3Seconds.
     */
    val timedCaptureIntervalDelegate = ObservableProperty<AutoCaptureTimed.Interval>(j1_2.a("timedCaptureInterval"), (AutoCaptureTimed.Interval.Every3Seconds))
    val timedCaptureProgressDelegate = ObservableProperty<Float>(j1_2.a("timedCaptureProgress"), 0f)
    /**
     * Each var forwards get and set to the field with the same name plus Delegate. These
     * declarations appear in the same order as indices 0–15 of delegatedProperties.
     */
    var toolActive: Tool? by toolActiveDelegate
    var toolWidgetOffset: PointF by toolWidgetOffsetDelegate
    var awbPointSupported: Boolean by awbPointSupportedDelegate
    var focusDistance: Float by focusDistanceDelegate
    var manualFocusDistance: Pair<Float, Boolean>? by manualFocusDistanceDelegate
    var exposureTime: Long by exposureTimeDelegate
    var sensitivity: Int by sensitivityDelegate
    var manualExposure: ExposureMode by manualExposureDelegate
    var whiteBalanceLock: Boolean by whiteBalanceLockDelegate
    var flashActive: Boolean by flashActiveDelegate
    var torchActive: Boolean by torchActiveDelegate
    var focusPeakActive: Boolean by focusPeakActiveDelegate
    var focusPeakBitmap: Bitmap? by focusPeakBitmapDelegate
    var timedCaptureActive: Boolean by timedCaptureActiveDelegate
    var timedCaptureInterval: AutoCaptureTimed.Interval by timedCaptureIntervalDelegate
    var timedCaptureProgress: Float by timedCaptureProgressDelegate
    /**
     * Entries 16–23 are derived values, and each FieldNameReference index is the property index
     * minus 16. For example, manualFocusLocked goes from 16 to 0 and focusPeakVisible from 23 to
     * 7. Keep both in step when adding one.
     */
    val manualFocusLockedDelegate = BindableExpression<Boolean?>(this, j1_2.a("manualFocusLocked"), FieldNameReference(this, 0))
    val manualExposureLockedDelegate = BindableExpression<Boolean?>(this, j1_2.a("manualExposureLocked"), FieldNameReference(this, 1))
    val toolActiveIsInAutoDelegate = BindableExpression<Boolean>(this, j1_2.a("toolActiveIsInAuto"), FieldNameReference(this, 2))
    val toolActiveIsPointSupportedDelegate = BindableExpression<Boolean>(this, j1_2.a("toolActiveIsPointSupported"), FieldNameReference(this, 3))
    val awbLayoutVisibleDelegate = BindableExpression<Boolean>(this, j1_2.a("awbLayoutVisible"), FieldNameReference(this, 4))
    val cameraPreviewVisibleDelegate = BindableExpression<Boolean>(this, j1_2.a("cameraPreviewVisible"), FieldNameReference(this, 5))
    val moreControlsActiveDelegate = BindableExpression<Boolean>(this, j1_2.a("moreControlsActive"), FieldNameReference(this, 6))
    val focusPeakVisibleDelegate = BindableExpression<Boolean>(this, j1_2.a("focusPeakVisible"), FieldNameReference(this, 7))
    /**
     * These are declared val, so only getValue is used. manualFocusLocked and manualExposureLocked
     * are Boolean? and may be null; the other six are plain Boolean.
     */
    val manualFocusLocked: Boolean? by manualFocusLockedDelegate
    val manualExposureLocked: Boolean? by manualExposureLockedDelegate
    val toolActiveIsInAuto: Boolean by toolActiveIsInAutoDelegate
    val toolActiveIsPointSupported: Boolean by toolActiveIsPointSupportedDelegate
    val awbLayoutVisible: Boolean by awbLayoutVisibleDelegate
    val cameraPreviewVisible: Boolean by cameraPreviewVisibleDelegate
    val moreControlsActive: Boolean by moreControlsActiveDelegate
    val focusPeakVisible: Boolean by focusPeakVisibleDelegate

    /**
     * Returns the same value as awbLayoutVisible, because index 20 of delegatedProperties is
     * CaptureControls::awbLayoutVisible. The result is then cast to Boolean.
     */
    fun isAwbLayoutVisible(): Boolean {
        return awbLayoutVisibleDelegate.getValue(this, delegatedProperties[20]) as Boolean
    }
    fun isAwbPointSupported(): Boolean {
        return awbPointSupportedDelegate.getValue(this, delegatedProperties[2]) as Boolean
    }
    fun isFlashActive(): Boolean {
        return flashActiveDelegate.getValue(this, delegatedProperties[9]) as Boolean
    }
    fun isFocusPeakActive(): Boolean {
        return focusPeakActiveDelegate.getValue(this, delegatedProperties[11]) as Boolean
    }
    /**
     * The 2 suffix avoids a clash with getFocusPeakBitmap, the JVM getter Kotlin generates for
     * focusPeakBitmap. The is-prefixed accessors need no suffix, because Kotlin names Boolean
     * getters get… unless the property itself starts with is.
     */
    fun getFocusPeakBitmap2(): Bitmap? {
        return focusPeakBitmapDelegate.getValue(this, delegatedProperties[12]) as Bitmap?
    }
    fun getManualExposure2(): ExposureMode {
        return manualExposureDelegate.getValue(this, delegatedProperties[7]) as ExposureMode
    }
    /**
     * The cast drops the Float and Boolean type arguments, so callers receive the components as
     * Any?.
     */
    fun getManualFocusDistance2(): Pair<*, *>? {
        return manualFocusDistanceDelegate.getValue(this, delegatedProperties[4]) as Pair<*, *>?
    }
    fun isMoreControlsActive(): Boolean {
        return moreControlsActiveDelegate.getValue(this, delegatedProperties[22]) as Boolean
    }
    /**
     * The value passes through Number before toInt(), so any numeric value held by the delegate is
     * converted instead of failing an Int cast.
     */
    fun getSensitivity2(): Int {
        return (sensitivityDelegate.getValue(this, delegatedProperties[6]) as Number).toInt()
    }
    fun isTimedCaptureActive(): Boolean {
        return timedCaptureActiveDelegate.getValue(this, delegatedProperties[13]) as Boolean
    }
    fun getTimedCaptureInterval2(): AutoCaptureTimed.Interval {
        return timedCaptureIntervalDelegate.getValue(this, delegatedProperties[14]) as AutoCaptureTimed.Interval
    }
    fun getToolActive2(): Tool? {
        return toolActiveDelegate.getValue(this, delegatedProperties[0]) as Tool?
    }
    /**
     * Index 18 is toolActiveIsInAuto. A wrong index would pass a different property's KProperty to
     * this delegate.
     */
    fun isToolActiveIsInAuto(): Boolean {
        return toolActiveIsInAutoDelegate.getValue(this, delegatedProperties[18]) as Boolean
    }
    fun getToolWidgetOffset2(): PointF {
        return toolWidgetOffsetDelegate.getValue(this, delegatedProperties[1]) as PointF
    }
    fun isTorchActive(): Boolean {
        return torchActiveDelegate.getValue(this, delegatedProperties[10]) as Boolean
    }
    fun isWhiteBalanceLock(): Boolean {
        return whiteBalanceLockDelegate.getValue(this, delegatedProperties[8]) as Boolean
    }
    /**
     * The plain properties have setters; manualExposure also has this one.
     */
    fun setManualExposure2(value: ExposureMode) {
        // Writes through the same delegate as assigning manualExposure. Index 7 makes the delegate
        // see the manualExposure property.
        manualExposureDelegate.setValue(this, delegatedProperties[7], value)
    }
    companion object {
        /**
         * The order is fixed. Indices 0–15 are the writable properties in declaration order and
         * 16–23 the derived ones. Every hard-coded index in the accessors above, and every
         * FieldNameReference offset, depends on this order, so inserting an entry shifts all later
         * indices.
         */
        val delegatedProperties: Array<KProperty<*>> = arrayOf(CaptureControls::toolActive, CaptureControls::toolWidgetOffset, CaptureControls::awbPointSupported, CaptureControls::focusDistance, CaptureControls::manualFocusDistance, CaptureControls::exposureTime, CaptureControls::sensitivity, CaptureControls::manualExposure, CaptureControls::whiteBalanceLock, CaptureControls::flashActive, CaptureControls::torchActive, CaptureControls::focusPeakActive, CaptureControls::focusPeakBitmap, CaptureControls::timedCaptureActive, CaptureControls::timedCaptureInterval, CaptureControls::timedCaptureProgress, CaptureControls::manualFocusLocked, CaptureControls::manualExposureLocked, CaptureControls::toolActiveIsInAuto, CaptureControls::toolActiveIsPointSupported, CaptureControls::awbLayoutVisible, CaptureControls::cameraPreviewVisible, CaptureControls::moreControlsActive, CaptureControls::focusPeakVisible)
    }
}
