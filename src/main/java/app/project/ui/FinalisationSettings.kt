package app.project.ui

import bindable.BindableProperty
import com.evrivel.realityscan.project.data.FinalisationMeshFiltering
import com.evrivel.realityscan.project.data.FinalisationMeshResolution
import com.evrivel.realityscan.project.data.FinalisationParams
import com.evrivel.realityscan.project.data.FinalisationTextureRes
import com.evrivel.realityscan.util.BindableInt
import com.google.android.gms.internal.mlkit_vision_face_bundled.j1_2
import j2.a_2

class FinalisationSettings : a_2() {
    /**
     * Mesh and texture properties start from this fresh FinalisationParams, so each new settings
     * object takes that object's initial values rather than shared state.
     */
    private val params = FinalisationParams()

    var projectCount: Int by BindableInt

    var name: String by BindableProperty(j1_2.a("name"), "", 2)

    var imageCount: Int by BindableInt

    var imageColumnCount: Int by BindableInt

    var imagesShowingAll: Boolean by BindableProperty(j1_2.a("imagesShowingAll"), false, 2)

    /**
     * Each property is created with the same trailing argument of 2.
     */
    var meshResolution: FinalisationMeshResolution by BindableProperty(j1_2.a("meshResolution"), params.meshResolution, 2)

    var meshFiltering: FinalisationMeshFiltering by BindableProperty(j1_2.a("meshFiltering"), params.meshFiltering, 2)

    var textureResolution: FinalisationTextureRes by BindableProperty(j1_2.a("textureResolution"), params.textureRes, 2)

    var waterTightMesh: Boolean by BindableProperty(j1_2.a("waterTightMesh"), params.waterTightMesh, 2)
}
