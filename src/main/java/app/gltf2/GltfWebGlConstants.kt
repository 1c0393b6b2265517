package app.gltf2

/** Index into GltfModel.accessors. */
typealias GltfAccessorId = Int

/** Index into GltfModel.nodes. */
typealias GltfNodeId = Int

/** The WebGL enum values a glTF file uses for buffer view targets and accessor component types. */
object GltfWebGlConstants {
    const val ELEMENT_ARRAY_BUFFER = 34963
    const val UNSIGNED_INT = 5125
    const val FLOAT = 5126
}
