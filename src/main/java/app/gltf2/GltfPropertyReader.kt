package app.gltf2

import android.util.JsonReader
import refs.MutableHolder

/** Variant 0 reads buffer properties, any other variant reads texture properties. */
internal class GltfPropertyReader(
    private val first: MutableHolder<Int?>,
    private val reader: JsonReader,
    private val second: MutableHolder<Any?>,
    owner: GltfReader,
    private val variant: Int) : (String) -> Unit {

  /**
   * Each known name reads its value from reader into a holder; any other name goes to
   * warnUnsupported with the object kind.
   */
  override fun invoke(name: String) {
    when (variant) {
      0 ->
          when (name) {
            "byteLength" -> first.value = reader.nextInt()
            "uri" -> second.value = reader.nextString()
            else -> GltfReader.warnUnsupported(reader, "buffer", name)
          }
      else ->
          when (name) {
            "source" -> first.value = reader.nextInt()
            "sampler" -> second.value = reader.nextInt()
            else -> GltfReader.warnUnsupported(reader, "texture", name)
          }
    }
  }
}
