/*
 * Mirrors a glTF node as a tree of drawable nodes. Construction recursively builds child
 * SceneNodes and a MeshPrimitiveData for each primitive of the node's mesh. Draw walks the tree,
 * composing each node's matrix with its parent's, and close releases the whole subtree. Every node
 * in the tree shares the same GltfRenderer and loader, and the loader's owner must be a GltfModel
 * or the casts throw.
 */
package app.gltf2

import android.opengl.GLES20
import android.opengl.GLException
import android.opengl.Matrix
import app.gltf.GltfModelLoader
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfNode
import com.evrivel.realityscan.gltf.GltfRenderer
import com.evrivel.realityscan.gltf.GltfRenderer.RenderMode
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import geometry.FloatMatrix
import java.io.Closeable

class SceneNode(
    val owner: GltfRenderer,
    val node: GltfNode,
    loader: GltfModelLoader
) : Closeable {

    /**
     * Holds the node's composed model matrix, rewritten on each draw call. Children read it as
     * their parent matrix during that same call.
     */
    val matrix: FloatMatrix = FloatMatrix()
    val primitives = (loader.owner as GltfModel).let { model ->
        node.mesh?.let { model.meshes[it.toInt()].primitives }.orEmpty()
    }.map { MeshPrimitiveData(owner, it, loader) }.toMutableList()
    val children = node.children.orEmpty()
        .map { SceneNode(owner, (loader.owner as GltfModel).nodes[it], loader) }.toMutableList()

    override fun close() {
        children.forEach { it.close() }
        children.clear()
        primitives.forEach { it.close() }
        primitives.clear()
    }

    fun draw(render: RenderContext, pm: FloatMatrix?, camera: Camera2, mode: RenderMode) {
        val nm = node.matrix
        // A root has no parent matrix, so its own node matrix is copied. Otherwise the result is
        // the parent matrix times the node matrix, so the node's local transform is applied first
        // and the parent's after it.
        if (pm == null) {
            nm.copyTo(matrix)
        } else {
            Matrix.multiplyMM(matrix.data, matrix.offset, pm.data, pm.offset, nm.data, nm.offset)
        }

        // Children are drawn only after matrix is written, because they use it as their parent
        // matrix.
        children.forEach { it.draw(render, matrix, camera, mode) }
        primitives.forEach {
            val glMesh = it.glMesh
            val material = it.material
            val program = when (mode) {
                RenderMode.MODEL -> {
                    // Roughness splits the lighting between ambient and diffuse. With no material
                    // factor it is 1.0, giving ambient 1.0 and diffuse 0. A roughness of 0.3 gives
                    // ambient 0.3 and diffuse 0.7.
                    val roughness = material.pbrMetallicRoughness?.roughnessFactor ?: 1.0f
                    it.owner.gltfProgram.apply {
                        setTexture(
                            "u_Texture",
                            it.owner.matCapTexture ?: it.owner.textureList[it.gltfMesh.material]
                        )
                        setBaseColor(material.pbrMetallicRoughness?.baseColorFactor ?: GltfRenderer.DEFAULT_COLOR)
                        setFloat(roughness, "u_AmbientFactor")
                        setFloat(1.0f - roughness, "u_DiffuseFactor")
                        setMatrix("m_uni_View", camera.viewMatrix)
                    }
                }
                RenderMode.DEPTH -> it.owner.depthProgram
                RenderMode.NORMALS -> it.owner.normalProgram
            }
            program.setMatrix("m_uni_ViewProjection", camera.viewProjectionMatrix)
            program.setMatrix("m_uni_Model", matrix)
            // Double-sided materials are drawn with face culling off. The finally block turns
            // culling back on even if drawMesh throws, so later meshes are culled again.
            if (material.doubleSided == true) {
                GLES20.glDisable(GLES20.GL_CULL_FACE)
                // A non-null result here becomes a GLException whose code is its first element.
                val disableErrors = g1_2.b()
                if (disableErrors != null) {
                    val code = (disableErrors[0] as Number).toInt()
                    throw GLException(code, g1_2.a("Failed to disable culling", "glDisable", disableErrors))
                }
                try {
                    RenderContext.drawMesh(glMesh, program)
                } finally {
                    GLES20.glEnable(GLES20.GL_CULL_FACE)
                    val enableErrors = g1_2.b()
                    if (enableErrors != null) {
                        val code = (enableErrors[0] as Number).toInt()
                        throw GLException(code, g1_2.a("Failed to enable culling", "glEnable", enableErrors))
                    }
                }
            } else {
                RenderContext.drawMesh(glMesh, program)
            }
        }
    }
}
