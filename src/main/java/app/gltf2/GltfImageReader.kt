/*
 * Reads one glTF image property per call: the caller passes each key name, and its value is taken
 * from the shared JsonReader into the matching holder.
 */
package app.gltf2

import android.util.JsonReader
import kotlin.jvm.internal.Ref

/** Stores each image property in its holder as the caller passes its name. */
class GltfImageReader(
    private val uri: Ref.ObjectRef<Any?>,
    private val reader: JsonReader,
    private val bufferView: Ref.ObjectRef<Any?>,
    private val mimeType: Ref.ObjectRef<Any?>,
    parser: GltfReader,
) : (String) -> Unit {

    /**
     * The reader must sit on this property's value when called, and a known name advances it past
     * exactly that value.
     */
    override fun invoke(name: String) {
        when (name) {
            "uri" -> uri.element = reader.nextString()
            "bufferView" -> bufferView.element = reader.nextInt()
            "mimeType" -> mimeType.element = reader.nextString()
            else -> GltfReader.warnUnsupported(reader, "image", name)
        }
    }
}
