package com.evrivel.realityscan.gltf

import geometry.FloatMatrix
import com.google.gson.annotations.SerializedName

data class GltfNode (
        val children: MutableList<Int>?,
        var mesh: Int? = null,
        @field:SerializedName("matrix") val matrixArray: FloatArray) {

    /**
     * Built lazily on first read, from matrixArray at offset 0; transient, so the JSON holds only
     * matrixArray.
     */
    @delegate:Transient
    val matrix by lazy { FloatMatrix(matrixArray, 0) }
}
