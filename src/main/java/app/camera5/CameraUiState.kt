package app.camera5

import binding.BindableValue
import com.evrivel.realityscan.util.MultiTypeHolder
import com.evrivel.realityscan.util.PlaneProxy
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import j2.a_2

/**
 * Simple container for UI state
 */
class CameraUiState : a_2() {

  var cameraReady: Boolean by PlaneProxy
  var previewViewVisible: Boolean by PlaneProxy
  /**
   * Unlike the Boolean flags, focus and exposure use BindableValue with an explicit key.
   */
  var focus: Focus by BindableValue(j1_2.a("focus"), AutoFocusState, 2)
  var exposure: Exposure by BindableValue(j1_2.a("exposure"), AutoExposureMode, 2)
  var whiteBalanceLock: Boolean by PlaneProxy
  var flashActive: Boolean by PlaneProxy
  var torchActive: Boolean by PlaneProxy
  /**
   * Read-only. Computed by FlashStateExpression with selector 0, while torchActuallyActive uses
   * selector 1.
   */
  val imageCaptureFlashModeOn: Boolean by MultiTypeHolder(this, j1_2.a("imageCaptureFlashModeOn"), FlashStateExpression(this, 0))
  val torchActuallyActive: Boolean by MultiTypeHolder(this, j1_2.a("torchActuallyActive"), FlashStateExpression(this, 1))
}
