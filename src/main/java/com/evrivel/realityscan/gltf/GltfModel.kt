package com.evrivel.realityscan.gltf

/**
 * This class represents a gltf file
 */
class GltfModel(
        var asset: GltfAsset? = null,
        var scene: Int = 0,
        val scenes: MutableList<GltfScene> = ArrayList(),
        val nodes: MutableList<GltfNode> = ArrayList(),
        val meshes: MutableList<GltfMesh> = ArrayList(),
        val buffers: MutableList<GltfBuffer> = ArrayList(),
        val bufferViews: MutableList<GltfBufferView> = ArrayList(),
        val accessors: MutableList<GltfAccessor> = ArrayList(),
        val materials: MutableList<GltfMaterial> = ArrayList(),
        val textures: MutableList<GltfTexture> = ArrayList(),
        val images: MutableList<GltfTextureImage> = ArrayList(),
        val samplers: MutableList<GltfTextureSampler> = ArrayList()
)
