/*
 * Reads index triples from the accessor and clips each triangle using the isIn flags in
 * result.vertices, which must hold an entry for every index read. Triangles with no inside vertex
 * are dropped, fully inside ones are copied, and partly inside ones use vertices from
 * result.addEdge. Indices go into indexIntBuffer, and primitiveIndexCount grows by each index
 * emitted.
 */
package app.gltf2

import com.evrivel.realityscan.gltf.GltfAccessor
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.nf_2
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import java.nio.ByteBuffer
import java.nio.IntBuffer

class TriangleIndexWriter(
    private val indicesAccessor: GltfAccessor,
    private val triangle: IntArray,
    private val result: GltfSceneCopier,
    private val indexIntBuffer: IntBuffer,
    private val edgeSplitter: nf_2,
    private val primitiveIndexCount: Ref.IntRef,
    private val outStream: FileOutputStream,
    private val outBuffer: ByteArray,
) : (ByteBuffer, Int) -> Unit {

    override fun invoke(buffer: ByteBuffer, bufferViewStride: Int) {
        val vertices = result.vertices
        // Loops only while a whole triangle remains: with 2-byte components and a limit of 14, the
        // loop stops at position 12, leaving 2 bytes unread.
        while (buffer.position() <= buffer.limit() - indicesAccessor.componentSizeInBytes * 3) {
            triangle[0] = mf_2.g(indicesAccessor, buffer).toInt()
            triangle[1] = mf_2.g(indicesAccessor, buffer).toInt()
            triangle[2] = mf_2.g(indicesAccessor, buffer).toInt()
            val inCount = triangle.count { vertices[it].isIn }
            // Skipping here also skips the flush check below.
            if (inCount == 0) continue
            var j: Int
            when (inCount) {
                1 -> {
                    // Each outside index is replaced by the index that addEdge returns for its
                    // edge to the one inside vertex, keeping the triangle's order.
                    val first = triangle.first { vertices[it].isIn }
                    for (i in 0..2) {
                        val key = triangle[i]
                        if (vertices[key].isIn) {
                            indexIntBuffer.put(key)
                        } else {
                            indexIntBuffer.put(result.addEdge(key, first, edgeSplitter))
                        }
                    }
                    primitiveIndexCount.element += 3
                }

                2 -> {
                    // first is the outside slot; second and third follow it cyclically. For
                    // [5,7,9] with 5 outside, the output is 7,9,mid2 and 7,mid2,mid1, a quad split
                    // in two.
                    j = triangle.indexOfFirst { !vertices[it].isIn }
                    val first = j
                    j = (j + 1) % 3
                    val second = j
                    val third = (j + 1) % 3
                    val firstVertexIndex = triangle[first]
                    val secondVertexIndex = triangle[second]
                    val thirdVertexIndex = triangle[third]
                    val mid1 = result.addEdge(firstVertexIndex, secondVertexIndex, edgeSplitter)
                    val mid2 = result.addEdge(firstVertexIndex, thirdVertexIndex, edgeSplitter)

                    indexIntBuffer.put(secondVertexIndex).put(thirdVertexIndex).put(mid2)
                    indexIntBuffer.put(secondVertexIndex).put(mid2).put(mid1)
                    primitiveIndexCount.element += 6
                }

                else -> {
                    indexIntBuffer.put(triangle)
                    primitiveIndexCount.element += 3
                }
            }

            // Flush the index buffer to the stream once it is nearly full
            if (indexIntBuffer.position() > indexIntBuffer.limit() * 0.9) {
                outStream.write(outBuffer, 0, indexIntBuffer.position() * 4)
                indexIntBuffer.clear()
            }
        }
    }
}
