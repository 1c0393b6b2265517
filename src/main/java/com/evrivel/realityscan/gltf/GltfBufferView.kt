/*
 * Describes a byte range within an indexed buffer, with optional stride and target.
 */
package com.evrivel.realityscan.gltf

data class GltfBufferView(
    val buffer: Int,
    var byteOffset: Int,
    var byteLength: Int,
    var byteStride: Int? = null,
    val target: Int? = null,
)
