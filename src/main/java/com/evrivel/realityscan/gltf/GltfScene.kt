/*
 * Holds a scene's root node indices and optional string extras.
 */
package com.evrivel.realityscan.gltf

data class GltfScene(
        val nodes: MutableList<Int> = ArrayList(),
        val extras: Map<String, String>? = null)
