package app.scene

import app.observable.ObservableList
import app.state.ReactiveState
import com.evrivel.realityscan.model.BoundingBox
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

/**
 * Each property is backed by a ReactiveState with its default: top view, box shape and zero
 * rotation.
 */
class BoundingBoxSettings : ObservableList() {
    private val viewDelegate = ReactiveState(j1_2.a("bbView"), BoundingBox.View.Top, 2)

    var bbView: BoundingBox.View by viewDelegate

    private val shapeDelegate = ReactiveState(j1_2.a("bbShape"), BoundingBox.Shape.Box, 2)

    var bbShape: BoundingBox.Shape by shapeDelegate

    private val rotationDelegate = ReactiveState(j1_2.a("bbRotation"), 0.0f, 2)

    var bbRotation: Float by rotationDelegate
}
