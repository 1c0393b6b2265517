package app.camera5

import androidx.databinding.BaseObservable
import app.bindable.ObservableProperty
import com.evrivel.realityscan.util.BindableExpression
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

/**
 * Simple container for UI state
 */
class CameraUiState : BaseObservable() {

  var cameraReady: Boolean by ObservableProperty(j1_2.a("cameraReady"), false)
  var previewViewVisible: Boolean by ObservableProperty(j1_2.a("previewViewVisible"), false)
  /**
   * Unlike the Boolean flags, focus and exposure start from their automatic settings.
   */
  var focus: FocusSetting by ObservableProperty(j1_2.a("focus"), AutoFocusState)
  var exposure: ExposureMode by ObservableProperty(j1_2.a("exposure"), AutoExposureMode.Default)
  var whiteBalanceLock: Boolean by ObservableProperty(j1_2.a("whiteBalanceLock"), false)
  var flashActive: Boolean by ObservableProperty(j1_2.a("flashActive"), false)
  var torchActive: Boolean by ObservableProperty(j1_2.a("torchActive"), false)
  /**
   * Read-only. Computed by CaptureReadinessCheck with selector 0, while torchActuallyActive uses
   * selector 1.
   */
  val imageCaptureFlashModeOn: Boolean by BindableExpression(this, j1_2.a("imageCaptureFlashModeOn"), CaptureReadinessCheck(this, 0))
  val torchActuallyActive: Boolean by BindableExpression(this, j1_2.a("torchActuallyActive"), CaptureReadinessCheck(this, 1))
}
