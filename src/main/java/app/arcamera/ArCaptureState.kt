package app.arcamera

import app.scan.CaptureViewModel
import app.bindable.ObservableProperty
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import com.google.ar.core.TrackingFailureReason
import com.google.ar.core.TrackingState

class ArCaptureState : CaptureViewModel() {

    /**
     * Each state is kept through ObservableProperty under a key built from its name, starting at the
     * given default.
     */
    var showCapturePointCloud: Boolean by ObservableProperty(j1_2.a("showCapturePointCloud"), true)

    var lookingAtCaptureId: String? by ObservableProperty(j1_2.a("lookingAtCaptureId"), null)

    var arTrackingState: TrackingState? by ObservableProperty(j1_2.a("arTrackingState"), null)

    /**
     * Never null: it starts at NONE instead.
     */
    var arTrackingFailure: TrackingFailureReason by ObservableProperty(
        j1_2.a("arTrackingFailure"),
        TrackingFailureReason.NONE
    )

}
