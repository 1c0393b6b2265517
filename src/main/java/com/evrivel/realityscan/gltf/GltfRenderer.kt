package com.evrivel.realityscan.gltf

/**
 * The class holds no state here, only the RenderMode enum.
 */
class GltfRenderer {

    /**
     * The mode the gltf renderer shall use.
     */
    enum class RenderMode {
        MODEL,
        DEPTH,
        NORMALS
    }
}
