package app.project.ui

import app.binding.ObservableList
import app.decode.AlertDialogBuilder
import com.evrivel.realityscan.util.PlaneProxy
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

internal class ProjectGridState : ObservableList() {

    /**
     * Text starts empty and the counts start at zero.
     */
    var parentName: String by AlertDialogBuilder(j1_2.a("parentName"), "", 2)
    var capturesCount: Int by AlertDialogBuilder(j1_2.a("capturesCount"), 0, 2)
    /**
     * Every Boolean flag starts false, sortAsc included, so sorting starts descending.
     */
    var selecting: Boolean by PlaneProxy.falseInstance
    var selectedCount: Int by AlertDialogBuilder(j1_2.a("selectedCount"), 0, 2)
    var exporting: Boolean by PlaneProxy.falseInstance
    var allowDelete: Boolean by PlaneProxy.falseInstance
    var hasUnalignedCaptures: Boolean by PlaneProxy.falseInstance
    var hasMasks: Boolean by PlaneProxy.falseInstance
    var showMasks: Boolean by PlaneProxy.falseInstance
    var sortAsc: Boolean by PlaneProxy.falseInstance

}
