package app.camera5

import android.graphics.Bitmap
import android.graphics.PointF
import com.evrivel.realityscan.scan.AutoCaptureTimed
import com.evrivel.realityscan.scan.pro.Tool
import com.evrivel.realityscan.util.PlaneProxy
import com.evrivel.realityscan.util.MultiTypeHolder
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import app.decode.AlertDialogBuilder
import app.scan.CaptureViewModel

/**
 * Each delegate uses the entry at delegatedProperties[i], and every accessor below must pass that
 * same index. The array's order is the contract, so inserting or reordering an entry shifts every
 * lookup.
 */
class CaptureControls : CaptureViewModel() {
    // Each delegate is keyed by an id derived from its property's name.
    val toolActiveDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[0] as ie.e_2).c()), null, 2)
    val toolWidgetOffsetDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[1] as ie.e_2).c()), PointF(0f, 0f), 2)
    val awbPointSupportedDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[2] as ie.e_2).c()), true, 2)
    val focusDistanceDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[3] as ie.e_2).c()), 0f, 2)
    val manualFocusDistanceDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[4] as ie.e_2).c()), null, 2)
    /**
     * 10 * 1000 stays Int, then the Long factor makes the default 10,000,000L. This matches the J
     * (long) getter signature.
     */
    val exposureTimeDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[5] as ie.e_2).c()), 10 * 1000 * 1000L, 2)
    val sensitivityDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[6] as ie.e_2).c()), 800, 2)
    val manualExposureDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[7] as ie.e_2).c()), AutoExposureMode, 2)
    /**
     * Entries 8–11 and 13 get their delegate from provideDelegate with the property itself, not an
     * id built from its name.
     */
    val whiteBalanceLockDelegate: AlertDialogBuilder = PlaneProxy.falseInstance.provideDelegate(this, delegatedProperties[8])
    val flashActiveDelegate: AlertDialogBuilder = PlaneProxy.falseInstance.provideDelegate(this, delegatedProperties[9])
    val torchActiveDelegate: AlertDialogBuilder = PlaneProxy.falseInstance.provideDelegate(this, delegatedProperties[10])
    val focusPeakActiveDelegate: AlertDialogBuilder = PlaneProxy.falseInstance.provideDelegate(this, delegatedProperties[11])
    val focusPeakBitmapDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[12] as ie.e_2).c()), null, 2)
    val timedCaptureActiveDelegate: AlertDialogBuilder = PlaneProxy.falseInstance.provideDelegate(this, delegatedProperties[13])
    val timedCaptureIntervalDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[14] as ie.e_2).c()), (AutoCaptureTimed.Interval.Every3Seconds), 2)
    val timedCaptureProgressDelegate: AlertDialogBuilder = AlertDialogBuilder(j1_2.a((delegatedProperties[15] as ie.e_2).c()), 0f, 2)
    /**
     * Entries 16–23 are MultiTypeHolders, and each FieldNameReference index is the property index
     * minus 16. For example, manualFocusLocked goes from 16 to 0 and focusPeakVisible from 23 to
     * 7. Keep both in step when adding one.
     */
    val manualFocusLockedDelegate: MultiTypeHolder = MultiTypeHolder(this, j1_2.a((delegatedProperties[16] as ie.e_2).c()), FieldNameReference(this, 0))
    val manualExposureLockedDelegate: MultiTypeHolder = MultiTypeHolder(this, j1_2.a((delegatedProperties[17] as ie.e_2).c()), FieldNameReference(this, 1))
    val toolActiveIsInAutoDelegate: MultiTypeHolder = MultiTypeHolder(this, j1_2.a((delegatedProperties[18] as ie.e_2).c()), FieldNameReference(this, 2))
    val toolActiveIsPointSupportedDelegate: MultiTypeHolder = MultiTypeHolder(this, j1_2.a((delegatedProperties[19] as ie.e_2).c()), FieldNameReference(this, 3))
    val awbLayoutVisibleDelegate: MultiTypeHolder = MultiTypeHolder(this, j1_2.a((delegatedProperties[20] as ie.e_2).c()), FieldNameReference(this, 4))
    val cameraPreviewVisibleDelegate: MultiTypeHolder = MultiTypeHolder(this, j1_2.a((delegatedProperties[21] as ie.e_2).c()), FieldNameReference(this, 5))
    val moreControlsActiveDelegate: MultiTypeHolder = MultiTypeHolder(this, j1_2.a((delegatedProperties[22] as ie.e_2).c()), FieldNameReference(this, 6))
    val focusPeakVisibleDelegate: MultiTypeHolder = MultiTypeHolder(this, j1_2.a((delegatedProperties[23] as ie.e_2).c()), FieldNameReference(this, 7))

    /**
     * Getters cast the stored value with as, so a value of another type throws ClassCastException.
     * Only the Tool?, Bitmap? and Pair? getters accept null, matching their null defaults.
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
    fun getFocusPeakBitmap2(): Bitmap? {
        return focusPeakBitmapDelegate.getValue(this, delegatedProperties[12]) as Bitmap?
    }
    /**
     * Holds AutoExposureMode until setManualExposure2 stores another ExposureMode.
     */
    fun getManualExposure2(): ExposureMode {
        return manualExposureDelegate.getValue(this, delegatedProperties[7]) as ExposureMode
    }
    fun getManualFocusDistance2(): Pair<*, *>? {
        return manualFocusDistanceDelegate.getValue(this, delegatedProperties[4]) as Pair<*, *>?
    }
    fun isMoreControlsActive(): Boolean {
        return moreControlsActiveDelegate.getValue(this, delegatedProperties[22]) as Boolean
    }
    /**
     * Read through Number so any stored numeric type converts; the default is 800.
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
     * Only manualExposure and whiteBalanceLock have setters in this class.
     */
    fun setManualExposure2(value: ExposureMode) {
        manualExposureDelegate.setValue(this, delegatedProperties[7], value)
    }
    fun setWhiteBalanceLock(value: Boolean) {
        whiteBalanceLockDelegate.setValue(this, delegatedProperties[8], value)
    }
    companion object {
        val delegatedProperties: Array<pe.e_2> = arrayOf<pe.e_2>(ie.s_2(CaptureControls::class.java, "toolActive", "getToolActive()Lcom/evrivel/realityscan/scan/pro/Tool;"), ie.s_2(CaptureControls::class.java, "toolWidgetOffset", "getToolWidgetOffset()Landroid/graphics/PointF;"), ie.s_2(CaptureControls::class.java, "awbPointSupported", "getAwbPointSupported()Z"), ie.s_2(CaptureControls::class.java, "focusDistance", "getFocusDistance()F"), ie.s_2(CaptureControls::class.java, "manualFocusDistance", "getManualFocusDistance()Lkotlin/Pair;"), ie.s_2(CaptureControls::class.java, "exposureTime", "getExposureTime()J"), ie.s_2(CaptureControls::class.java, "sensitivity", "getSensitivity()I"), ie.s_2(CaptureControls::class.java, "manualExposure", "getManualExposure()Lcom/evrivel/realityscan/scan/pro/Exposure;"), ie.s_2(CaptureControls::class.java, "whiteBalanceLock", "getWhiteBalanceLock()Z"), ie.s_2(CaptureControls::class.java, "flashActive", "getFlashActive()Z"), ie.s_2(CaptureControls::class.java, "torchActive", "getTorchActive()Z"), ie.s_2(CaptureControls::class.java, "focusPeakActive", "getFocusPeakActive()Z"), ie.s_2(CaptureControls::class.java, "focusPeakBitmap", "getFocusPeakBitmap()Landroid/graphics/Bitmap;"), ie.s_2(CaptureControls::class.java, "timedCaptureActive", "getTimedCaptureActive()Z"), ie.s_2(CaptureControls::class.java, "timedCaptureInterval", "getTimedCaptureInterval()Lcom/evrivel/realityscan/scan/AutoCaptureTimed\$Interval;"), ie.s_2(CaptureControls::class.java, "timedCaptureProgress", "getTimedCaptureProgress()F"), ie.y_2(CaptureControls::class.java, "manualFocusLocked", "getManualFocusLocked()Ljava/lang/Boolean;"), ie.y_2(CaptureControls::class.java, "manualExposureLocked", "getManualExposureLocked()Ljava/lang/Boolean;"), ie.y_2(CaptureControls::class.java, "toolActiveIsInAuto", "getToolActiveIsInAuto()Z"), ie.y_2(CaptureControls::class.java, "toolActiveIsPointSupported", "getToolActiveIsPointSupported()Z"), ie.y_2(CaptureControls::class.java, "awbLayoutVisible", "getAwbLayoutVisible()Z"), ie.y_2(CaptureControls::class.java, "cameraPreviewVisible", "getCameraPreviewVisible()Z"), ie.y_2(CaptureControls::class.java, "moreControlsActive", "getMoreControlsActive()Z"), ie.y_2(CaptureControls::class.java, "focusPeakVisible", "getFocusPeakVisible()Z"))
    }
}
