package com.evrivel.realityscan.gltf

/**
 * The reference to a texture.
 */
data class GltfMaterialTextureInfo(
        val index: Int,
        val texCoord: Int,
        val scale: Float?,
        /**
         * A scalar multiplier controlling the amount
         * of occlusion applied.
         */
        val strength: Float?
) {
        /**
         * The factor value of scale or strength or 1.0 if none is set.
         */
        val factor: Float
                get() = scale ?: strength ?: 1f
}
