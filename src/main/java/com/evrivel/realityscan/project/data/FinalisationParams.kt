/*
 * Groups finalisation settings; FinalisationParams() with no arguments gives High resolution,
 * Smooth filtering, EightK texture and a non-watertight mesh.
 */
package com.evrivel.realityscan.project.data

data class FinalisationParams(
    val meshResolution: FinalisationMeshResolution = FinalisationMeshResolution.High,
    val meshFiltering: FinalisationMeshFiltering = FinalisationMeshFiltering.Smooth,
    val textureRes: FinalisationTextureRes = FinalisationTextureRes.EightK,
    val waterTightMesh: Boolean = false
)
