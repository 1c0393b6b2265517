package app.camera5

import app.decode.AlertDialogBuilder
import app.async.ObservableList
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import kotlin.properties.PropertyDelegateProvider

/**
 * Holds the flag noting that no image was captured for a minute.
 */
class NoImageCaptureSettings : ObservableList() {

    // the stored key is derived from the property name
    var noImageCapturedFor1Minute: Boolean by PropertyDelegateProvider { _: NoImageCaptureSettings, property ->
        AlertDialogBuilder(j1_2.a(property.name), false)
    }
}
