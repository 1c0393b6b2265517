package com.evrivel.realityscan.gltf

/**
 * A mesh whose primitives list starts empty and is filled in place.
 */
data class GltfMesh(
    /**
     * The user-defined name of this object.
     * This is not necessarily unique, e.g., a material and an object might
     * have the same name.
     * Optional.
     */
    var name: String? = null,
    /** A list of primitives. */
    val primitives: MutableList<GltfMeshPrimitive> = mutableListOf()
)
