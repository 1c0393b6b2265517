package app.gltf2

import com.evrivel.realityscan.gltf.GltfAccessor
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import java.nio.ByteBuffer

/** Collects the vertex indices read from an index buffer. (This was ChipSelectionAction mode 0.) */
class UsedVertexCollector(
    private val result: MutableSet<Int>,
    private val accessor: GltfAccessor,
) : (ByteBuffer, Int) -> Unit {
    override fun invoke(buffer: ByteBuffer, stride: Int) {
        // Reads until no bytes remain. Repeated indices are stored once, because result is
        // a set.
        while (buffer.hasRemaining()) {
            result.add(mf_2.g(accessor, buffer).toInt())
        }
    }
}
