package app.gltf2

import android.util.JsonReader
import refs.FilterPopupHolder

/**
 * Stores each accessor property in its holder or list as the caller passes its name; the reader
 * must already be positioned on that property's value.
 */
class AccessorFieldReader(
    private val bufferView: FilterPopupHolder,
    private val reader: JsonReader,
    private val byteOffset: FilterPopupHolder,
    private val componentType: FilterPopupHolder,
    private val count: FilterPopupHolder,
    private val type: FilterPopupHolder,
    private val min: ArrayList<Float>,
    parser: GltfReader,
    private val max: ArrayList<Float>,
    private val extras: LinkedHashMap<String, String>
) : (String) -> Unit {

    override fun invoke(name: String) {
        when (name) {
            "bufferView" -> bufferView.value = reader.nextInt()
            "byteOffset" -> byteOffset.value = reader.nextInt()
            "componentType" -> componentType.value = reader.nextInt()
            "count" -> count.value = reader.nextInt()
            "type" -> type.value = reader.nextString()
            "min" -> min += GltfReader.readFloatArray(reader)
            "max" -> max += GltfReader.readFloatArray(reader)
            "extras" -> {
                // Extras are flattened to name/string pairs, and a repeated name keeps its last
                // value.
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    val value = reader.nextString()
                    extras[name] = value
                }
                reader.endObject()
            }

            else -> GltfReader.warnUnsupported(reader, "accessor", name)
        }
    }
}
