/*
 * Appends copies of glTF scene content to the same model and keeps vertex and edge lists for edge
 * costs. copyNode deep-copies a node tree and gives each mesh primitive new, empty accessors and
 * buffer views in the model's binary buffer. addSceneCopy uses copyNode to append a scene that
 * mirrors the default scene's roots. addEdge fills edges, with kosho supplying each cost.
 * writeFileWithTemp hands this copier and two temporary files beside the source to GltfWriter. All
 * copies are appended to the model's lists, so existing indices stay valid.
 */
package app.gltf2

import app.ui.FileHashCoroutine
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfBufferView
import com.evrivel.realityscan.gltf.GltfMesh
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfNode
import com.evrivel.realityscan.gltf.GltfScene
import com.google.android.gms.internal.mlkit_vision_face_bundled.nf_2
import geometry.FloatMatrix
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class GltfSceneCopier {

    companion object {
        /**
         * Returns the index of the new node. Children are copied while the GltfNode arguments are
         * evaluated, before the parent is appended, so each child gets a lower index than its
         * parent. A node with no mesh and no children copies only its matrix array.
         */
        fun copyNode(node: GltfNode, model: GltfModel): Int {
            val mesh = node.mesh?.let { nodeMeshIndex ->

                val nodeMesh = model.meshes[nodeMeshIndex]

                val newMeshPrimitives = nodeMesh.primitives.map { meshPrimitive ->

                    val acr = model.accessors[meshPrimitive.indices]
                    // Each new buffer view is created empty, with offset and length 0, in the
                    // buffer that has no uri; also appends it, and let turns it into its index.
                    val bv = GltfBufferView(
                        buffer = findBinaryBufferIndex(model),
                        byteOffset = 0,
                        byteLength = 0,
                        byteStride = null,
                        target = GltfWebGlConstants.ELEMENT_ARRAY_BUFFER,
                    ).also { model.bufferViews.add(it) }
                        .let { model.bufferViews.lastIndex }
                    // The copied index accessor becomes unsigned int with count 0 and no bounds,
                    // and its extras keep the original accessor index as a string, such as "4".
                    val ac = GltfAccessor(
                        bufferView = bv,
                        byteOffset = null,
                        componentType = GltfWebGlConstants.UNSIGNED_INT,
                        count = 0,
                        type = acr.type,
                        max = null,
                        min = null,
                        extras = mutableMapOf("originalAccessor" to meshPrimitive.indices.toString()),
                    ).also { model.accessors.add(it) }
                        .let { model.accessors.lastIndex }

                    fun copy(attributes: Map<String, GltfAccessorId>): Map<String, GltfAccessorId> {
                        return attributes.mapValues { (_, accessorId) ->
                            val acr = model.accessors[accessorId]
                            val bvr = model.bufferViews[acr.bufferView]
                            val bv = GltfBufferView(
                                buffer = findBinaryBufferIndex(model),
                                byteOffset = 0,
                                byteLength = 0,
                                byteStride = null,
                                target = bvr.target
                            ).also { model.bufferViews.add(it) }
                                .let { model.bufferViews.lastIndex }
                            // Attribute copies always use FLOAT components, whatever the source
                            // component type was, and keep the target of the source buffer view.
                            val ac = GltfAccessor(
                                bufferView = bv,
                                byteOffset = null,
                                componentType = GltfWebGlConstants.FLOAT,
                                count = 0,
                                type = acr.type,
                                max = null,
                                min = null,
                                extras = mutableMapOf("originalAccessor" to accessorId.toString()),
                            ).also { model.accessors.add(it) }
                                .let { model.accessors.lastIndex }
                                .also {
                                    model.accessors[it].extras
                                }
                            ac
                        }
                    }

                    GltfMeshPrimitive(
                        mode = meshPrimitive.mode,
                        attributes = copy(meshPrimitive.attributes).toMutableMap(),
                        indices = ac,
                        material = meshPrimitive.material
                    )
                }
                    .toMutableList()

                val newMesh = GltfMesh(
                    name = nodeMesh.name,
                    primitives = newMeshPrimitives
                )
                model.meshes.add(newMesh)
                model.meshes.lastIndex
            }

            fun copyChildren(children: List<GltfNodeId>): MutableList<GltfNodeId> {
                return children.map { copyNode(model.nodes[it], model) }.toMutableList()
            }

            val newNode = GltfNode(
                mesh = mesh,
                children = node.children?.let { copyChildren(it) },
                matrixArray = node.matrixArray.copyOf(),
            ).also {
                model.nodes.add(it)
            }
            val nodeId = model.nodes.lastIndex
            return nodeId
        }

        fun findBinaryBufferIndex(model: GltfModel): Int {
            // In glTF a buffer without a uri is the binary chunk of a GLB file. The first such
            // buffer is used, and an exception is thrown if there is none.
            val index = model.buffers.indexOfFirst { it.uri == null }
            if (index == -1) {
                throw IllegalArgumentException("Binary buffer not found in the model")
            }
            return index
        }
    }

    /**
     * Indexed by vertex number; addEdge reads each entry's modelPos and per-vertex edge cache from
     * here.
     */
    val vertices = java.util.ArrayList<VertexInfo>()
    val edges = ArrayList<CameraControlSettings>()
    /**
     * The returned index equals the old scene count. The roots copied are those of gltf.scene, and
     * the default scene itself is left unchanged.
     */
    fun addSceneCopy(gltf: GltfModel): Int {
        val index = gltf.scenes.size
        val nodes = gltf.scenes[gltf.scene].nodes
        val newChildren = nodes.map { nodeIndex ->
            copyNode(gltf.nodes[nodeIndex], gltf)
        }
        val newScene = GltfScene(newChildren.toMutableList())
        gltf.scenes.add(newScene)
        return index
    }

    /**
     * Works on temporary files next to [from] on the IO dispatcher; the temporary files are
     * handed to the cleanup step in a non-cancellable context afterwards, also on failure.
     */
    suspend fun writeFileWithTemp(from: File, index: Int?, kosho: nf_2): Int {
        val offset = FloatMatrix()
        offset.setIdentity()
        val tmpFile = File(from.parentFile, from.name + ".tmp")
        val tmpBinaryFile = File(from.parentFile, from.name + ".tmpbuffer")
        try {
            return withContext(Dispatchers.IO) {
                GltfWriter(from, tmpFile, kosho, index, this@GltfSceneCopier, tmpBinaryFile, offset).write()
            }
        } finally {
            // NonCancellable lets this block run even after the caller is cancelled; otherwise
            // withContext would throw before the temporary files are handled.
            withContext(NonCancellable + Dispatchers.IO) {
                FileHashCoroutine(3, tmpFile).invokeSuspend()
                FileHashCoroutine(3, tmpBinaryFile).invokeSuspend()
            }
        }
    }

    /**
     * Returns the index of the edge between two vertices, creating and caching it if needed.
     * Edge indices are counted after all vertices.
     *
     * @param to index of the vertex to connect to
     * @param from index of the vertex to connect from
     * @param kosho computes the cost of connecting the vertices
     */
    fun addEdge(from: Int, to: Int, kosho: nf_2): Int {
        val vertexInfo = vertices[from]
        // The cache is per from-vertex and keyed by to, so addEdge(a, b) and addEdge(b, a) create
        // two separate edges.
        val cached = vertexInfo.cache?.get(to)
        if (cached != null) {
            return cached
        }
        // The to-vertex position is passed first, so the cost measures the segment starting at the
        // to vertex and ending at the from vertex.
        val cost = kosho.a(vertices[to].modelPos, vertexInfo.modelPos)
        if (vertexInfo.cache == null) {
            vertexInfo.cache = HashMap(2)
        }
        // With 10 vertices and 3 edges, the new edge gets index 13. Edge indices stay apart from
        // vertex numbers only while no vertex is added after the first edge.
        val index = vertices.size + edges.size
        vertexInfo.cache!![to] = index
        edges.add(CameraControlSettings(cost, to, from))
        return index
    }
}
