/*
 * Walks a byte buffer one element at a time, reading componentCount values into the shared indices
 * array and handing that array to the sink with the primitive and a running element number. The
 * counter is a shared Ref, so numbering continues across calls on different buffers.
 */
package app.gltf2

import callbacks.ProcessCallback
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import kotlin.jvm.internal.Ref
import java.nio.ByteBuffer

internal class AccessorIndexFiller(
    private val componentCount: Int,
    private val indices: IntArray,
    private val accessor: GltfAccessor,
    private val sink: ProcessCallback,
    private val primitive: GltfMeshPrimitive,
    private val counter: Ref.IntRef) : (ByteBuffer, Int) -> Unit {

  override fun invoke(buffer: ByteBuffer, stride: Int) {
    while (buffer.hasRemaining()) {
      for (i in 0..<componentCount) {
        indices[i] = mf_2.g(accessor, buffer).toInt()
      }
      // Skip the padding that follows the packed components of an element
      if (stride > componentCount * 4) {
        buffer.position(buffer.position() + stride - (accessor.numberOfComponents * 4))
      }
      // The same indices array is overwritten for the next element, so a sink that keeps it must
      // copy it.
      sink.process(primitive, counter.element++, indices)
    }
  }
}
