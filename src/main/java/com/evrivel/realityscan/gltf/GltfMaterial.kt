package com.evrivel.realityscan.gltf

/**
 * The material appearance of an object, defined by pbr properties and textures.
 */
data class GltfMaterial(
    /**
     * The user-defined name of this object.
     * This is not necessarily unique, e.g., a material and an object might
     * have the same name.
     * Optional.
     */
    var name: String? = null,
    /**
     * A set of parameter values that are used to define the metallic-roughness
     * material model from Physically-Based Rendering (PBR) methodology.
     */
    var pbrMetallicRoughness: GltfMaterialPbrMetallicRoughness? = null,
    /** The tangent space normal texture information. */
    var normalTexture: GltfMaterialTextureInfo? = null,
    /** The occlusion map texture information. */
    var occlusionTexture: GltfMaterialTextureInfo? = null,
    /** The emissive map texture information. */
    var emissiveTexture: GltfMaterialTextureInfo? = null,
    /** The RGB factors of the emitted light, black by default. */
    var emissiveFactor: MutableList<Float> = mutableListOf(0f, 0f, 0f),
    /** The alpha rendering mode of the material. */
    var alphaMode: String = "OPAQUE",

    /** The cutoff threshold when in MASK alpha mode. */
    var alphaCutoff: Float? = null,
    /** Specifies whether the material is double sided. */
    var doubleSided: Boolean? = null
)
