package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.opengl.GLES20
import android.opengl.Matrix
import app.gltf2.MeshCropCoroutine
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import geometry.FloatMatrix
import java.nio.ByteBuffer

/** The app's glTF scene helpers. */
object mf_2 {
    /** Number of triangles drawn by the default scene of [model]. */
    @JvmStatic
    fun b(model: GltfModel): Int =
        c(model, model.scene).sumOf { (primitive, _) ->
            if (primitive.mode == GLES20.GL_TRIANGLES) model.accessors[primitive.indices].count / 3 else 0
        }

    /** Every mesh primitive of scene [sceneIndex], with the world matrix of the node that draws it. */
    @JvmStatic
    fun c(model: GltfModel, sceneIndex: Int): List<Pair<GltfMeshPrimitive, FloatMatrix>> {
        val result = ArrayList<Pair<GltfMeshPrimitive, FloatMatrix>>()
        fun visit(nodeIndex: Int, parent: FloatMatrix?) {
            val node = model.nodes[nodeIndex]
            val matrix = world(parent, node.matrix)
            node.mesh?.let { mesh -> model.meshes[mesh].primitives.forEach { result += it to matrix } }
            node.children?.forEach { visit(it, matrix) }
        }
        model.scenes[sceneIndex].nodes.forEach { visit(it, null) }
        return result
    }

    /** Crops each node of [nodes] and of their subtrees with [crop], passing the node's world matrix under [transform]. */
    @JvmStatic
    suspend fun e(nodes: List<Int>, model: GltfModel, transform: FloatMatrix, crop: MeshCropCoroutine) {
        for (nodeIndex in nodes) {
            val node = model.nodes[nodeIndex]
            val matrix = world(transform, node.matrix)
            crop.crop(node, matrix)
            node.children?.let { e(it, model, matrix, crop) }
        }
    }

    /** Reads the next index of [accessor] from [buffer], by its component type. */
    @JvmStatic
    fun g(accessor: GltfAccessor, buffer: ByteBuffer): Long = when (accessor.componentType) {
        GLES20.GL_UNSIGNED_BYTE, GLES20.GL_BYTE -> (buffer.get().toLong() and 0xFF)
        GLES20.GL_UNSIGNED_SHORT, GLES20.GL_SHORT -> (buffer.getShort().toLong() and 0xFFFF)
        GLES20.GL_UNSIGNED_INT, GLES20.GL_INT -> (buffer.getInt().toLong() and 0xFFFFFFFFL)
        else -> throw IllegalArgumentException("Unsupported index component type: ${accessor.componentType}")
    }

    private fun world(parent: FloatMatrix?, local: FloatMatrix): FloatMatrix = FloatMatrix().also {
        if (parent == null) local.copyTo(it)
        else Matrix.multiplyMM(it.data, it.offset, parent.data, parent.offset, local.data, local.offset)
    }
}
