/*
 * Removes the chosen scenes from a glTF model, prunes the nodes, meshes, accessors and buffer
 * views no remaining scene reaches, and rewrites the binary data so that only vertices referenced
 * by the remaining index accessors are kept. filterScenes drives the flow: GltfReader parses
 * fileA, the scene list is cut and the default scene clamped, then exportModel runs prune on
 * Dispatchers.Default and exportModelFile on Dispatchers.IO into a temp file. prune must run
 * first, because exportModelFile walks every buffer view and requires each one to be used. The
 * reader stays open through export, since source bytes are read through it. Afterwards
 * copyStreamCoroutine gets fileB, the temp file and the edited model, and the temp file is passed
 * to FileHashCoroutine whatever the outcome.
 */
package app.undo

import android.util.Log
import app.gltf2.AccessorBufferWriter
import app.gltf2.GltfReader
import app.gltf2.UsedVertexCollector
import app.gltf2.VertexDataWriter
import app.gltf2.copyStreamCoroutine
import app.ui.FileHashCoroutine
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref

/**
 * Keeps no state between calls except the folder in which temp binary files are created.
 */
class GltfSceneCleaner(
    private val tempFolder: File,
) {
    /**
     * Throws IllegalStateException when no scene is left. An out-of-range index makes removeAt
     * throw. A duplicated index removes two different scenes, because the second removal hits the
     * scene that shifted into that slot.
     */
    suspend fun filterScenes(fileA: File, fileB: File, scenesToRemove: List<Int>, currentDefaultScene: Int) {
        // Created before the try so that the finally block can always pass it on, even when
        // reading or export fails.
        val tempHashFile = File.createTempFile("consuela", fileB.name + ".binary", tempFolder)
        try {
            // Export runs inside use so that the reader, through which exportModelFile reads
            // source bytes, stays open until the new data is written. The model is returned from
            // the block for the copy step.
            val model = GltfReader(fileA).use { reader ->
                val model = reader.readUri(fileA.name)

                val scenes = model.scenes

                // Remove from the highest index down so earlier removals don't shift later indices
                val sorted = scenesToRemove.sortedWith(reverseOrder())
                for(sceneToRemove in sorted) {
                    scenes.removeAt(sceneToRemove)
                }
                if(scenes.isEmpty()) throw IllegalStateException("All scenes have been removed")

                // Update defaultScene if it's out of bounds
                model.scene = currentDefaultScene.coerceIn(0 until scenes.size)
                if (model.scene != currentDefaultScene) {
                    Log.w(TAG, "Default scene $currentDefaultScene is out of bounds after removing scenes, setting to ${model.scene}")
                }

                exportModel(model, reader, tempHashFile)
                model
            }

            // Runs after the reader is closed, with a model whose views, accessors and buffers now
            // describe what was written to the temp file.
            withContext(Dispatchers.IO) { copyStreamCoroutine(fileB, tempHashFile, model) }
        } finally {
            // NonCancellable keeps this step running even when the caller is cancelled during
            // reading, export or copy.
            withContext(NonCancellable + Dispatchers.IO) { FileHashCoroutine(3, tempHashFile).invokeSuspend() }
        }
    }

    private suspend fun exportModel(
        model: GltfModel,
        reader: GltfReader,
        destination: File
    ) {
        // prune edits the model in place. Its returned primitives tell exportModelFile whose
        // indices decide which vertices survive.
        val names = withContext(Dispatchers.Default) { prune(model) }
        withContext(Dispatchers.IO) {
            exportModelFile(names, destination, reader, model)
        }
    }

    /**
     * Drops the nodes, meshes, accessors and buffer views that no scene uses any more, remapping
     * the indices of what stays. Returns every primitive of the remaining meshes, in mesh order.
     * (This was ScanCoroutine case 6.)
     */
    fun prune(gltf: GltfModel): List<GltfMeshPrimitive> {
        // Counts the nodes removed in one pass, and the loop ends after a pass that removes none.
        // Removal cascades: if node 1 is dropped in one pass, its child 3 loses its last kept
        // parent and is dropped in the next.
        var previous: Int
        val removedNodeIndices = ArrayList<Int>()

        // Drop nodes that are neither scene roots nor children of a kept node, until nothing changes
        do {
            previous = 0
            for (i in 0 until gltf.nodes.size) {
                if (removedNodeIndices.contains(i)) {
                    continue
                }
                var isSceneRoot = false
                for (scene in gltf.scenes) {
                    if (scene.nodes.contains(i)) {
                        isSceneRoot = true
                        break
                    }
                }
                if (isSceneRoot) {
                    continue
                }
                var isChild = false
                for (j in 0 until gltf.nodes.size) {
                    if (j == i || removedNodeIndices.contains(j)) {
                        continue
                    }
                    if (gltf.nodes[j].children?.contains(i) == true) {
                        isChild = true
                        break
                    }
                }
                if (!isChild) {
                    removedNodeIndices.add(i)
                    previous++
                }
            }
        } while (previous > 0)

        // No kept node lists a removed node as a child, because a node is removed only when no
        // non-removed node lists it. So the child remap below never yields the index of a removed
        // node.
        if (removedNodeIndices.size != 0) {
            // Sorting lets the descending loop remove the highest indices first, so lower indices
            // stay valid. Each kept index drops by the number of removed indices below it, so with
            // {1, 4} removed, index 5 becomes 3.
            removedNodeIndices.sort()
            for (scene in gltf.scenes) {
                for (i in scene.nodes.indices) {
                    val index = scene.nodes[i]
                    var removedCount = 0
                    for (removed in removedNodeIndices) {
                        if (removed < index) {
                            removedCount++
                        }
                    }
                    scene.nodes[i] = index - removedCount
                }
            }
            for (i2 in removedNodeIndices.size - 1 downTo 0) {
                gltf.nodes.removeAt(removedNodeIndices[i2])
            }
            for (node in gltf.nodes) {
                val numChildren = node.children?.size ?: 0
                for (i in 0 until numChildren) {
                    val childIndex = node.children!![i]
                    var removedCount = 0
                    for (removed in removedNodeIndices) {
                        if (removed < childIndex) {
                            removedCount++
                        }
                    }
                    node.children!![i] = childIndex - removedCount
                }
            }
            removedNodeIndices.toString()
        }

        // A mesh stays only if a remaining node points at it. Nodes without a mesh are left alone,
        // and the others are shifted by the same count-below rule.
        val removedMeshIndices = ArrayList<Int>()
        for (i in 0 until gltf.meshes.size) {
            var used = false
            for (node in gltf.nodes) {
                if (node.mesh == i) {
                    used = true
                    break
                }
            }
            if (!used) {
                removedMeshIndices.add(i)
            }
        }

        for (node in gltf.nodes) {
            val mesh = node.mesh
            if (mesh != null) {
                var removedCount = 0
                for (removed in removedMeshIndices) {
                    if (removed < mesh) {
                        removedCount++
                    }
                }
                node.mesh = mesh - removedCount
            }
        }

        for (i3 in removedMeshIndices.size - 1 downTo 0) {
            gltf.meshes.removeAt(removedMeshIndices[i3])
        }
        removedMeshIndices.toString()

        // Only primitive indices and attribute values count as use here. An accessor referenced in
        // any other way is dropped, and its index is not remapped.
        val removedAccessorIndices = ArrayList<Int>()
        for (i in 0 until gltf.accessors.size) {
            var used = false
            for (mesh in gltf.meshes) {
                for (primitive in mesh.primitives) {
                    if (primitive.indices == i || primitive.attributes.containsValue(i)) {
                        used = true
                    }
                }
            }
            if (!used) {
                removedAccessorIndices.add(i)
            }
        }

        for (mesh in gltf.meshes) {
            for (primitive in mesh.primitives) {
                var removedCount = 0
                for (removed in removedAccessorIndices) {
                    if (removed < primitive.indices) {
                        removedCount++
                    }
                }
                primitive.indices -= removedCount
                // The same count-below shift is applied to the accessor of each attribute.
                primitive.attributes.replaceAll { _, accessor ->
                    accessor - removedAccessorIndices.count { it < accessor }
                }
            }
        }

        for (i4 in removedAccessorIndices.size - 1 downTo 0) {
            gltf.accessors.removeAt(removedAccessorIndices[i4])
        }
        removedAccessorIndices.toString()

        // A view is kept if any remaining accessor or image uses it. Every remaining accessor
        // belongs to a returned primitive, so every kept view passes exportModelFile's first
        // require.
        val removedBufferViewIndices = ArrayList<Int>()
        for (i in 0 until gltf.bufferViews.size) {
            var used = false
            for (accessor in gltf.accessors) {
                if (accessor.bufferView == i) {
                    used = true
                }
            }
            for (image in gltf.images) {
                if (image.bufferView == i) {
                    used = true
                }
            }
            if (!used) {
                removedBufferViewIndices.add(i)
            }
        }

        for (accessor in gltf.accessors) {
            var removedCount = 0
            for (removed in removedBufferViewIndices) {
                if (removed < accessor.bufferView) {
                    removedCount++
                }
            }
            accessor.bufferView -= removedCount
        }

        for (image in gltf.images) {
            val bufferView = image.bufferView
            if (bufferView != null) {
                var removedCount = 0
                for (removed in removedBufferViewIndices) {
                    if (removed < bufferView) {
                        removedCount++
                    }
                }
                image.bufferView = bufferView - removedCount
            }
        }

        for (i5 in removedBufferViewIndices.size - 1 downTo 0) {
            gltf.bufferViews.removeAt(removedBufferViewIndices[i5])
        }
        removedBufferViewIndices.toString()

        // The list holds the model's own primitive objects, so changes made through it later show
        // up in the model.
        val outPrimitives = ArrayList<GltfMeshPrimitive>()
        for (mesh in gltf.meshes) {
            outPrimitives.addAll(mesh.primitives)
        }
        return outPrimitives
    }

    /**
     * Writes the data of the used vertices of [meshPrimitives] to [dst], view after view, and
     * updates the views, accessors and buffers of [model] to it. (This was
     * SketchfabDownloadCoroutine mode 1.)
     */
    fun exportModelFile(meshPrimitives: List<GltfMeshPrimitive>, dst: File, reader: GltfReader, model: GltfModel) {

        // Vertex indices referenced by each primitive's index accessor.
        val usedVertices = meshPrimitives.associateWith { LinkedHashSet<Int>() }.toMutableMap()
        // Sets are keyed by primitive object, so the vertex and index branches below look up the
        // same sets by reference. A LinkedHashSet holds each vertex index only once.
        for (primitive in meshPrimitives) {
            val indices = primitive.indices
            val vertices = usedVertices[primitive]!!
            val indexAccessor = reader.model!!.accessors[indices]
            reader.forEachAccessorChunk(indices, BUFFER_CHUNK_ELEMENTS, UsedVertexCollector(vertices, indexAccessor))
        }

        // All views are written back to back into one stream. byteOffset is therefore both the
        // file position and the new offset of the next view.
        BufferedOutputStream(FileOutputStream(dst)).use { output ->
            val bufferViewCount = model.bufferViews.size

            var byteOffset = 0

            // Views are written in index order, so their layout in dst follows view indices.
            for (viewIndex in 0..<bufferViewCount) {
                // A buffer view holds either index data, vertex attribute data or an embedded image.
                val image = model.images.any { it.bufferView == viewIndex }
                val indexPrimitives = meshPrimitives.filter {
                    model.accessors[it.indices].bufferView == viewIndex
                }
                val attributePrimitives = meshPrimitives.filter {
                    it.attributes.values.any { index -> model.accessors[index].bufferView == viewIndex }
                }
                // Both checks throw IllegalArgumentException. The first fails for a view nothing
                // uses. The second fails for a view shared by index and attribute accessors, since
                // one view cannot be rewritten both ways.
                require(image || indexPrimitives.isNotEmpty() || attributePrimitives.isNotEmpty()) {
                    "Buffer view $viewIndex is unused"
                }
                require(indexPrimitives.isEmpty() || attributePrimitives.isEmpty()) {
                    "Buffer view $viewIndex is referenced by incompatible accessors"
                }
                val viewByteLength = Ref.IntRef()
                if (image) {
                    // The image's bytes are copied as they are.
                    val view = model.bufferViews[viewIndex]
                    val bytes = ByteBuffer.allocate(view.byteLength)
                    reader.provideReadChannel(view).read(bytes)
                    output.write(bytes.array())
                    viewByteLength.element = view.byteLength
                } else if (indexPrimitives.isEmpty()) {
                    // Vertex data: write only the vertices referenced by the primitives' indices.
                    val vertices = attributePrimitives.flatMap { usedVertices[it] ?: emptySet() }.toSet()
                    val positionAccessors = attributePrimitives
                        .flatMap { it.attributes.entries }
                        .filter { it.key == "POSITION" && model.accessors[it.value].bufferView == viewIndex }
                        .map { it.value }
                    // With no POSITION accessor in this view, the first attribute accessor found
                    // in the view is used. first() always finds one, because attributePrimitives
                    // was filtered to primitives with an attribute in this view.
                    val fallbackAccessor = positionAccessors.firstOrNull()
                        ?: attributePrimitives
                            .flatMap { it.attributes.values }
                            .first { model.accessors[it].bufferView == viewIndex }
                    // sourceAccessor and readAccessor rest on the same choice: the first POSITION
                    // accessor in this view, otherwise the fallback.
                    val sourceAccessor = model.accessors[positionAccessors.firstOrNull() ?: fallbackAccessor]
                    val writtenVertices = Ref.IntRef()
                    // Reset bounds so the writer can recompute them from the written vertices.
                    for (index in positionAccessors) {
                        val accessor = model.accessors[index]
                        accessor.min = List(accessor.numberOfComponents) { Float.POSITIVE_INFINITY }
                        accessor.max = List(accessor.numberOfComponents) { Float.NEGATIVE_INFINITY }
                    }
                    val readAccessor = positionAccessors.firstOrNull() ?: fallbackAccessor
                    reader.forEachAccessorChunk(
                        readAccessor,
                        1000,
                        VertexDataWriter(
                            vertices,
                            writtenVertices,
                            output,
                            sourceAccessor,
                            viewByteLength,
                            positionAccessors,
                            model,
                        ),
                    )
                    // Bounds that were never updated are dropped.
                    for (index in positionAccessors) {
                        val accessor = model.accessors[index]
                        // Only the first component is checked. If it still holds the seed pair, no
                        // written vertex updated the bounds.
                        if (accessor.min?.get(0) == Float.POSITIVE_INFINITY &&
                            accessor.max?.get(0) == Float.NEGATIVE_INFINITY
                        ) {
                            accessor.min = null
                            accessor.max = null
                        }
                    }
                    // Each attribute accessor in this view gets the same count. For example, 3
                    // used vertices set count 3 on every one, because all of them now cover the
                    // same written vertices.
                    attributePrimitives
                        .flatMap { primitive ->
                            primitive.attributes.values.filter { model.accessors[it].bufferView == viewIndex }
                        }
                        .forEach { model.accessors[it].count = vertices.size }
                } else {
                    // Index data: remap each used vertex to its position in sorted order.
                    for (primitive in indexPrimitives) {
                        // Each old vertex index used by the primitives sharing this primitive's
                        // vertex views maps to its rank in sorted order, so {7, 2, 5} becomes
                        // 2→0, 5→1, 7→2.
                        val vertexViews = primitive.attributes.values.map { model.accessors[it].bufferView }.toSet()
                        // The remap takes in this primitive itself and every primitive with an
                        // attribute in one of its vertex views. So primitives drawing from the
                        // same vertex data renumber their indices identically.
                        val remap = meshPrimitives
                            .filter { other ->
                                other === primitive ||
                                    other.attributes.values.any { model.accessors[it].bufferView in vertexViews }
                            }
                            .flatMap { usedVertices[it] ?: emptySet() }
                            .toSet()
                            .associateWith { it }.toMutableMap()
                        remap.keys.sorted().forEachIndexed { newIndex, oldIndex ->
                            remap[oldIndex] = newIndex
                        }
                        val indexAccessor = model.accessors[primitive.indices]
                        val indexCount = Ref.IntRef()
                        reader.forEachAccessorChunk(
                            primitive.indices,
                            1000,
                            AccessorBufferWriter(remap, indexAccessor, viewByteLength, output, indexCount),
                        )
                        // The count reported by the writer replaces the old index count.
                        indexAccessor.count = indexCount.element
                    }
                }
                val byteLength = viewByteLength.element
                // byteStride is cleared, so under glTF rules the rewritten data is read as tightly
                // packed.
                model.bufferViews[viewIndex].also { bufferView ->
                    bufferView.byteLength = byteLength
                    bufferView.byteOffset = byteOffset
                    bufferView.byteStride = null

                    // Example: views of 12 and 8 bytes get offsets 0 and 12, and their buffer ends
                    // with byteLength 20.
                    byteOffset += byteLength
                }

                // The buffer's length is the running end of the views written so far.
                model.buffers[model.bufferViews[viewIndex].buffer].byteLength = byteOffset
            }
        }
    }

    private companion object {
        private const val TAG = "GltfConsuela"
        /**
         * Chunk size passed to the reader when collecting used vertices. The write passes below
         * use 1000.
         */
        private const val BUFFER_CHUNK_ELEMENTS = 3000
    }
}
