/*
 * Describes a glTF buffer by its byte length and optional URI.
 */
package com.evrivel.realityscan.gltf

data class GltfBuffer(
    var byteLength: Int,
    val uri: String?,
)
