/*
 * Holds the display state of a project grid as observable properties. Each property is delegated
 * to ObservableProperty with a key made from its own name by j1_2.a and starts empty, zero or
 * false.
 */
package app.project.ui

import androidx.databinding.BaseObservable
import app.bindable.ObservableProperty
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

class ProjectGridState : BaseObservable() {

    var parentName: String by ObservableProperty(j1_2.a("parentName"), "")
    var capturesCount: Int by ObservableProperty(j1_2.a("capturesCount"), 0)
    /**
     * Selecting and selectedCount are separate fields; nothing here keeps the count at zero when
     * selection mode is off.
     */
    var selecting: Boolean by ObservableProperty(j1_2.a("selecting"), false)
    var selectedCount: Int by ObservableProperty(j1_2.a("selectedCount"), 0)
    var exporting: Boolean by ObservableProperty(j1_2.a("exporting"), false)
    var allowDelete: Boolean by ObservableProperty(j1_2.a("allowDelete"), false)
    var hasUnalignedCaptures: Boolean by ObservableProperty(j1_2.a("hasUnalignedCaptures"), false)
    var hasMasks: Boolean by ObservableProperty(j1_2.a("hasMasks"), false)
    /**
     * HasMasks and showMasks are independent, so showMasks can be true while no masks exist.
     */
    var showMasks: Boolean by ObservableProperty(j1_2.a("showMasks"), false)
    var sortAsc: Boolean by ObservableProperty(j1_2.a("sortAsc"), false)

}
