/*
 * Holds a transformed vertex position with its inside flag, plus an optional map.
 */
package app.gltf2

import geometry.Vector

data class VertexInfo(val modelPos: Vector, val isIn: Boolean) {
    var cache: HashMap<Int, Int>? = null
}
