/*
 * Pairs a glTF image index (source) with a sampler index.
 */
package com.evrivel.realityscan.gltf

data class GltfTexture(
        val source: Int,
        val sampler: Int)
