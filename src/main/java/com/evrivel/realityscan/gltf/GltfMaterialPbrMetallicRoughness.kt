package com.evrivel.realityscan.gltf

/**
 * A set of parameter values that are used to define the metallic-roughness
 * material model from Physically Based Rendering (PBR) methodology.
 */
data class GltfMaterialPbrMetallicRoughness(
    /** The albedo map texture. */
    var baseColorTexture: GltfMaterialTextureInfo? = null,
    /** The factors of the baseColorTexture. */
    var baseColorFactor: FloatArray = floatArrayOf(1f, 1f, 1f, 1f),
    /** The metallic-roughness map texture. */
    var metallicRoughnessTexture: GltfMaterialTextureInfo? = null,
    /** The metallic factor value. */
    var metallicFactor: Float = 1.0f,
    /** The roughness factor value. */
    var roughnessFactor: Float = 1.0f
)
