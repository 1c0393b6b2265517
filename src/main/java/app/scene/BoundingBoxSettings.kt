package app.scene

import androidx.databinding.BaseObservable
import app.bindable.ObservableProperty
import com.evrivel.realityscan.model.BoundingBox
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

/**
 * Each property is backed by an ObservableProperty with its default: top view, box shape and zero
 * rotation.
 */
class BoundingBoxSettings : BaseObservable() {
    private val viewDelegate = ObservableProperty(j1_2.a("bbView"), BoundingBox.View.Top)

    var bbView: BoundingBox.View by viewDelegate

    private val shapeDelegate = ObservableProperty(j1_2.a("bbShape"), BoundingBox.Shape.Box)

    var bbShape: BoundingBox.Shape by shapeDelegate

    private val rotationDelegate = ObservableProperty(j1_2.a("bbRotation"), 0.0f)

    var bbRotation: Float by rotationDelegate
}
