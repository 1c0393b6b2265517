package com.evrivel.realityscan.gltf

/**
 * All fields default to null, so any may be absent.
 */
data class GltfAsset(
    var version: String? = null,
    var minVersion: String? = null,
    var generator: String? = null,
    var copyright: String? = null,
)
