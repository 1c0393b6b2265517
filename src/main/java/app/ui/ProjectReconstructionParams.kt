/*
 * Maps a project's finalisation settings to FinalisationParams2: option strings for the mesh step,
 * the model command, a simplification template's file name and XML, and the texture size. Each
 * setting goes through its own when over an enum, so a new enum value fails to compile until it is
 * mapped.
 */
package app.ui

import app.capture2.TemplateAssets
import com.evrivel.realityscan.api.FinalisationParams2
import com.evrivel.realityscan.api.RcCommand
import com.evrivel.realityscan.project.data.FinalisationMeshFiltering
import com.evrivel.realityscan.project.data.FinalisationMeshResolution
import com.evrivel.realityscan.project.data.FinalisationTextureRes
import com.evrivel.realityscan.project.data.LocalProject

// LocalProject.toReconstructionParams of ProjectUtils, kept apart until the processing templates it
// reads are in the build.

fun LocalProject.toReconstructionParams(): FinalisationParams2 {
    val normal = finalisationParams
    // A watertight mesh gives margin style 0, otherwise 1, e.g. "MvsGeometryMarginStyle=0".
    val edits = arrayOf(
        "MvsGeometryMarginStyle=${if(normal.waterTightMesh)"0" else "1"}"
    )
    // Smooth adds three weight overrides; Detailed adds none.
    val smooth = when (normal.meshFiltering) {
        FinalisationMeshFiltering.Smooth -> arrayOf(
            "MvsGeomterySmoothingWeight=4.0",
            "MvsGeometryGroupingFactorOfLowTexturedAreas=4.0",
            "MvsGeometryNoiseFactorOfLowTexturedAreas=8.0",
        )
        FinalisationMeshFiltering.Detailed -> arrayOf<String>()
    }
    // Margin style comes first, giving 4 entries with Smooth and 1 with Detailed.
    val options = edits + smooth
    // Both resolutions give the same command; resolution differs only in the template chosen
    // below.
    val modelType = when (normal.meshResolution) {
        FinalisationMeshResolution.Normal -> RcCommand.Cmd.calculateNormalModel
        FinalisationMeshResolution.High -> RcCommand.Cmd.calculateNormalModel
    }
    // Name and content of the mesh simplification template.
    val (simplificationXmlName, simplificationLevelXml) = when (normal.meshResolution) {
        // requireNotNull throws IllegalArgumentException when the template XML is null.
        FinalisationMeshResolution.Normal ->
            "meshSimplify_100K-8e5edd69cc1d5b3239329f8585e62308.xml" to requireNotNull(TemplateAssets.MESH_SIMPLIFY_100K_XML)
        FinalisationMeshResolution.High ->
            "meshSimplify_1M-8b779c545a9e0e6c044c013850229a8d.xml" to requireNotNull(TemplateAssets.MESH_SIMPLIFY_1M_XML)
    }
    // Edge length in pixels.
    val textureResValue = when (normal.textureRes) {
        FinalisationTextureRes.FourK -> 4096
        FinalisationTextureRes.EightK -> 8192
    }
    return FinalisationParams2(
        options,
        modelType,
        simplificationXmlName,
        simplificationLevelXml,
        textureResValue
    )
}
