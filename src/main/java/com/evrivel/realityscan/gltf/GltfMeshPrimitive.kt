/*
 * Describes one glTF mesh primitive: attribute names such as the constants below map to accessor
 * indices, and indices and material are indices into the model's lists.
 */
package com.evrivel.realityscan.gltf

data class GltfMeshPrimitive(
        var mode: Int,
        val attributes: MutableMap<String, Int> = LinkedHashMap(),
        var indices: Int,
        var material: Int,
        val extras: Map<String, String>? = null) {

    companion object {
        const val ATTRIB_POSITION = "POSITION"
        const val ATTRIB_NORMAL = "NORMAL"
        const val ATTRIB_TEXCOORD0 = "TEXCOORD_0"
    }
}
