/*
 * Holds bindable state for project finalisation settings: counts, a name, image-grid layout
 * values, and the mesh and texture options. Each property is delegated to an ObservableProperty
 * given a key and a starting value. The four mesh and texture options start from a fresh
 * FinalisationParams, so their defaults follow that class's defaults.
 */
package app.project.ui

import androidx.databinding.BaseObservable
import app.bindable.ObservableProperty
import com.evrivel.realityscan.project.data.FinalisationMeshFiltering
import com.evrivel.realityscan.project.data.FinalisationMeshResolution
import com.evrivel.realityscan.project.data.FinalisationParams
import com.evrivel.realityscan.project.data.FinalisationTextureRes
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2

class FinalisationSettings : BaseObservable() {
    /**
     * Read only for those four starting values at construction; later changes to the properties
     * are not written back into it.
     */
    private val params = FinalisationParams()

    var projectCount: Int by ObservableProperty(j1_2.a("projectCount"), 0)

    var name: String by ObservableProperty(j1_2.a("name"), "")

    var imageCount: Int by ObservableProperty(j1_2.a("imageCount"), 0)

    var imageColumnCount: Int by ObservableProperty(j1_2.a("imageColumnCount"), 0)

    var imagesShowingAll: Boolean by ObservableProperty(j1_2.a("imagesShowingAll"), false)

    var meshResolution: FinalisationMeshResolution by ObservableProperty(j1_2.a("meshResolution"), params.meshResolution)

    var meshFiltering: FinalisationMeshFiltering by ObservableProperty(j1_2.a("meshFiltering"), params.meshFiltering)

    var textureResolution: FinalisationTextureRes by ObservableProperty(j1_2.a("textureResolution"), params.textureRes)

    var waterTightMesh: Boolean by ObservableProperty(j1_2.a("waterTightMesh"), params.waterTightMesh)
}
