/*
 * Finds image data by uri or by buffer view index, with optional MIME type.
 */
package com.evrivel.realityscan.gltf

data class GltfTextureImage (
        var uri: String? = null,
        var bufferView: Int?,
        var mimeType: String?
)
