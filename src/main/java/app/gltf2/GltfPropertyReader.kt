/*
 * Routes each JSON property name of a glTF buffer or texture object to a read from the shared
 * JsonReader, storing the results in two Refs owned by the caller.
 */
package app.gltf2

import android.util.JsonReader
import kotlin.jvm.internal.Ref

/** Variant 0 reads buffer properties, any other variant reads texture properties. */
internal class GltfPropertyReader(
    private val first: Ref.ObjectRef<Any?>,
    private val reader: JsonReader,
    private val second: Ref.ObjectRef<Any?>,
    owner: GltfReader,
    private val variant: Int) : (String) -> Unit {

  override fun invoke(name: String) {
    // For buffers, first holds byteLength and second holds uri; for textures, first holds source
    // and second holds sampler, and any other name goes to warnUnsupported.
    when (variant) {
      0 ->
          when (name) {
            "byteLength" -> first.element = reader.nextInt()
            "uri" -> second.element = reader.nextString()
            else -> GltfReader.warnUnsupported(reader, "buffer", name)
          }
      else ->
          when (name) {
            "source" -> first.element = reader.nextInt()
            "sampler" -> second.element = reader.nextInt()
            else -> GltfReader.warnUnsupported(reader, "texture", name)
          }
    }
  }
}
