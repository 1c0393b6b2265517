package app.arcamera

import app.scan.CaptureViewModel
import app.state.StateDelegate
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import com.google.ar.core.TrackingFailureReason
import com.google.ar.core.TrackingState

internal class ArCaptureState : CaptureViewModel() {

    /**
     * Each state is kept through StateDelegate under a key built from its name, starting at the
     * given default.
     */
    var showCapturePointCloud: Boolean by StateDelegate(j1_2.a("showCapturePointCloud"), true, 2)

    var lookingAtCaptureId: String? by StateDelegate(j1_2.a("lookingAtCaptureId"), null, 2)

    var arTrackingState: TrackingState? by StateDelegate(j1_2.a("arTrackingState"), null, 2)

    /**
     * Never null: it starts at NONE instead.
     */
    var arTrackingFailure: TrackingFailureReason by StateDelegate(
        j1_2.a("arTrackingFailure"),
        TrackingFailureReason.NONE,
        2
    )

}
