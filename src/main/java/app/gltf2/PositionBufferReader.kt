/*
 * Reads xyz float triples from a position buffer and transforms each in place by transform. It
 * tests each point with visibility and appends a copied VertexInfo to result.vertices, so the list
 * keeps the vertex order.
 */
package app.gltf2

import com.google.android.gms.internal.mlkit_vision_face_bundled.nf_2
import geometry.FloatMatrix
import geometry.Vector
import java.nio.ByteBuffer

class PositionBufferReader(
    private val tempPoint: Vector,
    private val transform: FloatMatrix,
    private val visibility: nf_2,
    private val result: GltfSceneCopier,
) : (ByteBuffer, Int) -> Unit {

    override fun invoke(buffer: ByteBuffer, bufferViewStride: Int) {
        while (buffer.hasRemaining()) {
            val x = buffer.float
            val y = buffer.float
            val z = buffer.float
            tempPoint.set(x, y, z)
            transform.multiplyVector(tempPoint, tempPoint)
            val isIn = visibility.b(tempPoint)
            // The copy is needed because tempPoint is reused for every vertex.
            result.vertices.add(VertexInfo(tempPoint.copy(), isIn))
            if (bufferViewStride > 12) {
                buffer.position(buffer.position() + (bufferViewStride - 12))
            }
        }
    }
}
