package app.camera5

import androidx.databinding.BaseObservable
import app.bindable.ObservableProperty
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import kotlin.properties.PropertyDelegateProvider

/**
 * Holds the flag noting that no image was captured for a minute.
 */
class NoImageCaptureSettings : BaseObservable() {

    // the stored key is derived from the property name
    var noImageCapturedFor1Minute: Boolean by PropertyDelegateProvider { _: NoImageCaptureSettings, property ->
        ObservableProperty(j1_2.a(property.name), false)
    }
}
