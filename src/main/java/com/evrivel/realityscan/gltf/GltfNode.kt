package com.evrivel.realityscan.gltf

import geometry.FloatMatrix
import lc.b_2

data class GltfNode (
        val children: List<Int>?,
        var mesh: Int? = null,
        @field:b_2("matrix") val matrixArray: FloatArray) {

    /**
     * Built lazily on first read, from matrixArray at offset 0.
     */
    val matrix by lazy { FloatMatrix(matrixArray, 0) }
}
