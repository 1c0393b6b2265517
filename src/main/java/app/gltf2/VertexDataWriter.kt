package app.gltf2

import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfModel
import java.io.OutputStream
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

/**
 * Writes the elements of [accessor] whose vertex index is in [vertices], tightly packed, to
 * [output]. [vertexIndex] counts the elements read so far and [byteLength] the bytes written. The
 * bounds of the [positionAccessors] grow to the written positions.
 */
class VertexDataWriter(
    private val vertices: Set<Int>,
    private val vertexIndex: Ref.IntRef,
    private val output: OutputStream,
    private val accessor: GltfAccessor,
    private val byteLength: Ref.IntRef,
    private val positionAccessors: List<Int>,
    private val model: GltfModel,
) : (ByteBuffer, Int) -> Unit {
    private val element = ByteArray(accessor.numberOfComponents * accessor.componentSizeInBytes)

    override fun invoke(buffer: ByteBuffer, stride: Int) {
        while (buffer.remaining() >= element.size) {
            val start = buffer.position()
            buffer.get(element)
            if (vertexIndex.element++ in vertices) {
                output.write(element)
                byteLength.element += element.size
                for (index in positionAccessors) {
                    val bounds = model.accessors[index]
                    bounds.min = bounds.min?.mapIndexed { i, value -> min(value, buffer.getFloat(start + i * 4)) }
                    bounds.max = bounds.max?.mapIndexed { i, value -> max(value, buffer.getFloat(start + i * 4)) }
                }
            }
            // Interleaved data: skip to the next element
            buffer.position(minOf(buffer.limit(), start + max(stride, element.size)))
        }
    }
}
