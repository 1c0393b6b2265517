/*
 * Models a glTF accessor, with its element count, component type and shape, optional bounds and
 * string extras. Derived properties map the numeric component type to bytes per component and the
 * type string to components per element.
 */
package com.evrivel.realityscan.gltf

import kotlin.math.pow

data class GltfAccessor(
    var bufferView: Int,
    val byteOffset: Int?,
    val componentType: Int,
    var count: Int,
    val type: String, //Specifies whether the accessor's elements are scalars, vectors, or matrices.
    var min: List<Float>? = null,
    var max: List<Float>? = null,
    val extras: Map<String, String>? = null,
) {

    val componentSizeInBytes: Int
        get() {
            // Unlisted codes, unknown ones included, fall back to 4 bytes.
            return when (componentType) {
                5120, 5121 -> 1 // BYTE, UNSIGNED_BYTE
                5122, 5123 -> 2 // SHORT, UNSIGNED_SHORT
                else -> 4 // UNSIGNED_INT or FLOAT
            }
        }

    val numberOfComponents: Int
        get() {
            return when {
                type == "SCALAR" -> 1
                // VEC3 yields 3, and a non-numeric suffix makes toInt throw.
                type.startsWith("VEC") -> {
                    val count = type.substring(3)
                    count.toInt()
                }

                type.startsWith("MAT") -> {
                    val size = type.substring(3)
                    // MAT4 becomes 4 squared, which is 16 components.
                    size.toFloat().pow(2).toInt()
                }

                else -> 0
            }
        }

    companion object {

        const val EXTRA_ORIGINAL_ACCESSOR = "originalAccessor"
    }
}
