/*
 * Rebuilds the mesh primitives of one node from cropped geometry and appends the resulting bytes
 * to output. It then updates accessor counts, buffer-view offsets and lengths, and buffer
 * byteLength to describe the appended data. Each new accessor names its source accessor through
 * the extras key originalAccessor, and the source data is read through source. Per primitive,
 * positions are read first with the node transform, then triangle indices are filtered and
 * written. After that every attribute is copied and extended with one interpolated value per entry
 * in cropState.edges. View offsets are taken from each buffer's byteLength when its block is
 * written, so they match the file only while output receives nothing else between these steps.
 */
package app.gltf2

import kotlin.jvm.internal.Ref
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfNode
import com.google.android.gms.internal.mlkit_vision_face_bundled.e0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.nf_2
import geometry.FloatMatrix
import geometry.Vector
import app.collect.vector3
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.Channels

/**
 * Crops the mesh primitives of a node and streams the kept indices and
 * attribute data into [output], updating the model's accessors, buffer views
 * and buffers to point at the written data.
 */
class MeshCropCoroutine(
    private val model: GltfModel,
    private val cropState: GltfSceneCopier,
    private val source: GltfReader,
    private val bufferSink: nf_2,
    private val output: FileOutputStream
) {

    /**
     * Does nothing for a node without a mesh. nodeTransform may be null only then; for a mesh with
     * any primitive, the !! below throws on null.
     */
    suspend fun crop(
        node: GltfNode,
        nodeTransform: FloatMatrix?
    ) {
        val mesh = node.mesh

        if (mesh != null) {
            val originalMesh = model.meshes[mesh]

            originalMesh.name

            originalMesh.primitives.size

            for (primitive in originalMesh.primitives) {
                val modelTransform = nodeTransform!!

                val vertices = cropState.vertices
                val edges = cropState.edges

                val source = source

                // Edges are cleared per primitive so that edges from an earlier primitive never
                // reach this primitive's attribute pass.
                edges.clear()

                run {
                    // Only mode 4, GL triangles, is cropped. Any other mode, like a missing
                    // POSITION attribute, only leaves this block. The indices accessor is then not
                    // updated, but the attribute loop below still runs for the primitive.
                    if (primitive.mode != 4) {
                        h0_2.a().b(
                            IllegalArgumentException("Attempting to crop unsupported mesh GL primitive type ${primitive.mode}")
                        )
                        return@run
                    }

                    val accessors = model.accessors

                    val vertexAccessorIndex = primitive.attributes["POSITION"]

                    if (vertexAccessorIndex == null) {
                        return@run
                    }

                    // The new accessor stores its source accessor index as text under
                    // originalAccessor; toInt throws NumberFormatException on non-numeric text.
                    val originalVertexAccessorIndex =
                        accessors[vertexAccessorIndex].extras?.get("originalAccessor")?.toInt() ?: throw IllegalStateException("Original vertex accessor index not found in the new accessor extras")

                    // An indices accessor without that key makes the crop throw rather than
                    // rewrite that accessor in place.
                    val originalIndicesAccessorIndex =
                        model.accessors[primitive.indices].extras?.get("originalAccessor")?.toInt() ?: throw IllegalArgumentException("Trying to crop indices in the original model")


                    val originalIndicesAccessor = model.accessors[originalIndicesAccessorIndex]

                    vertices.clear()
                    edges.clear()

                    Vector.pool
                    val reusablePosition = vector3(0f, 0f, 0f)

                    // Positions are read in chunks of 10000 with the node transform before the
                    // index pass. That pass receives the same cropState, so the order must stay.
                    source.forEachAccessorChunk(
                        originalVertexAccessorIndex,
                        10000,
                        PositionBufferReader(reusablePosition, modelTransform, bufferSink, cropState)
                    )

                    vertices.count { !it.isIn }
                    vertices.count { it.isIn }

                    // 100000 bytes give room for 25000 little-endian ints, and the writer receives
                    // both the int view and its backing array.
                    val byteArray = ByteArray(100000)
                    val intBuffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
                    val outTriangleCount = Ref.IntRef()
                    val triangleIndices = IntArray(3)

                    source.forEachAccessorChunk(
                        originalIndicesAccessorIndex,
                        30000,
                        TriangleIndexWriter(
                            originalIndicesAccessor,
                            triangleIndices,
                            cropState,
                            intBuffer,
                            bufferSink,
                            outTriangleCount,
                            output,
                            byteArray
                        )
                    )

                    vertices.clear()

                    // Flush the indices still left in the buffer
                    if (intBuffer.position() > 0) {
                        // position() counts ints, so multiplying by 4 gives bytes: 300 ints left
                        // give 1200 bytes.
                        output.write(byteArray, 0, intBuffer.position() * 4)
                        intBuffer.clear()
                    }

                    originalIndicesAccessor.count
                    originalIndicesAccessor.count

                    val newAccessor = model.accessors[primitive.indices]

                    // The accessor count becomes the number the writer recorded in
                    // outTriangleCount.
                    newAccessor.count = outTriangleCount.element

                    val newIndicesBufferView = model.bufferViews[newAccessor.bufferView]
                    val newBuffer = model.buffers[newIndicesBufferView.buffer]
                    // The view starts where the buffer currently ends. For example, a buffer of
                    // 1200 bytes and a count of 300 with 4-byte components give offset 1200 and
                    // length 1200, and the buffer grows to 2400.
                    newIndicesBufferView.byteOffset = newBuffer.byteLength

                    newIndicesBufferView.byteLength = outTriangleCount.element * newAccessor.componentSizeInBytes

                    newBuffer.byteLength += newIndicesBufferView.byteLength
                }

                // One float view of 25000 floats is shared by all attributes of the primitive; it
                // is emptied after each attribute, so the next one starts at position 0.
                val byteArray = ByteArray(100000)
                val floatBuffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer()

                primitive.attributes.keys.forEach {
                    // toIntOrNull makes non-numeric text fail the same way as a missing key.
                    val originalAccessorIndex = model.accessors[primitive.attributes[it]!!]
                        .extras?.get("originalAccessor")?.toIntOrNull()
                        ?: throw IllegalStateException("Original accessor index not found in the new accessor extras")

                    val originalAccessor = model.accessors[originalAccessorIndex]

                    val componentType = originalAccessor.componentType
                    // 5126 is the GL float type, the only one the copy and interpolation below
                    // read.
                    if (componentType != 5126) {
                        throw IllegalStateException("Only float component type is supported")
                    }

                    val originalBufferView = model.bufferViews[originalAccessor.bufferView]
                    val newAccessor = model.accessors[primitive.attributes[it]!!]
                    val newBufferView = model.bufferViews[newAccessor.bufferView]

                    val vertexCount = originalAccessor.count

                    // Interleaved data is copied element by element, tightly packed data as one block
                    if (originalBufferView.byteStride != null && originalBufferView.byteStride != originalAccessor.numberOfComponents * originalAccessor.componentSizeInBytes) {
                        // The count is reset so that the edge pass below adds to whatever the
                        // writer records, not to the source accessor's count.
                        newAccessor.count = 0

                        source.forEachAccessorChunk(
                            originalAccessorIndex,
                            10000,
                            AccessorBufferWriter(
                                originalAccessor,
                                floatBuffer,
                                newAccessor,
                                output,
                                byteArray
                            )
                        )
                    } else {
                        // The accessor's elements are copied as one block starting at the view
                        // offset plus the accessor offset, so count stays the original count.
                        val inputStream: InputStream = Channels.newInputStream(
                            source.seekToChunk(originalBufferView.byteOffset + (originalAccessor.byteOffset ?: 0))
                        )

                        // The byte count is count × components × component size; for example, 1000
                        // three-float vertices copy 12000 bytes.
                        e0_2.a(inputStream, output, originalAccessor.count * originalAccessor.numberOfComponents * originalAccessor.componentSizeInBytes)
                        newAccessor.count = originalAccessor.count
                    }

                    edges.size

                    // Holds exactly one element, for example 12 bytes for three floats, and is
                    // reused for both edge endpoints.
                    val lerpA = ByteBuffer.allocate(newAccessor.numberOfComponents * newAccessor.componentSizeInBytes).order(ByteOrder.LITTLE_ENDIAN)

                    val lerpAFloatBuffer = lerpA.asFloatBuffer()

                    val lerpResult =
                        FloatArray(newAccessor.numberOfComponents) { _ -> 0f }

                    // Byte position of element 0 of the source attribute within the source data.
                    val lerpAndPosition =
                        originalBufferView.byteOffset + (originalAccessor.byteOffset?.toInt() ?: 0)

                    // Without a stride the elements are tightly packed. For example, with three
                    // floats the stride is 12, so with data starting at 108, element 5 starts at
                    // 108 + 5 × 12 = 168.
                    val stride =
                        originalBufferView.byteStride
                            ?: (originalAccessor.numberOfComponents * originalAccessor.componentSizeInBytes)

                    // Append attribute values interpolated along each cut edge
                    edges.forEach { edge ->
                        source.seekToChunk(lerpAndPosition + edge.indexA * stride).also {
                            // rewind makes read fill the buffer from position 0 again.
                            lerpA.rewind()
                            it.read(lerpA)
                        }

                        // Endpoint A's values are copied out because reading endpoint B overwrites
                        // lerpA.
                        repeat(originalAccessor.numberOfComponents) {
                            lerpResult[it] = lerpAFloatBuffer[it]
                        }

                        source.seekToChunk(lerpAndPosition + edge.indexB * stride).also {
                            lerpA.rewind()
                            it.read(lerpA)
                        }

                        repeat(originalAccessor.numberOfComponents) {
                            val lerpBValue = lerpAFloatBuffer[it]
                            val lerpValue = (lerpResult[it])
                            // Linear interpolation from A to B by the edge's fraction: A = 2, B =
                            // 6 and fraction 0.25 give (6 − 2) × 0.25 + 2 = 3.
                            val crossProduct = (lerpBValue - lerpValue) * edge.fraction + lerpValue

                            floatBuffer.put(crossProduct)
                        }

                        // Flushes once more than 90% of the 25000 floats, that is above 22500, are
                        // filled, leaving room for the next edge's components.
                        if (floatBuffer.position() > floatBuffer.limit() * 0.9) {
                            output.write(byteArray, 0, floatBuffer.position() * 4)
                            floatBuffer.clear()
                        }
                    }

                    // Each edge adds one new element after those already written for this
                    // attribute.
                    newAccessor.count += edges.size

                    // This flush also writes any values the strided writer left in floatBuffer, so
                    // they come before no later attribute's data.
                    if (floatBuffer.position() > 0) {
                        output.write(byteArray, 0, floatBuffer.position() * 4)
                        floatBuffer.clear()
                    }

                    val targetBuffer = model.buffers[newBufferView.buffer]

                    // The attribute block is appended at the buffer's current end, in the same way
                    // as the indices above.
                    newBufferView.byteOffset = targetBuffer.byteLength

                    // For example, 1000 copied plus 50 edge elements of three 4-byte floats give
                    // 12600 bytes.
                    newBufferView.byteLength = newAccessor.count * newAccessor.numberOfComponents * newAccessor.componentSizeInBytes

                    targetBuffer.byteLength += newBufferView.byteLength

                    newBufferView.byteLength

                    newAccessor.count
                }
            }
        }
    }
}
