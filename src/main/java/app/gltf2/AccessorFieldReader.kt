/*
 * Reads the value of one accessor property from a JsonReader that the caller has already moved
 * past the property name. Integer and type fields go into caller-owned ObjectRef slots. Min and
 * max values are added to lists, and extras entries go into a map. Any other name is passed to
 * GltfReader.warnUnsupported.
 */
package app.gltf2

import android.util.JsonReader
import kotlin.jvm.internal.Ref

class AccessorFieldReader(
    private val bufferView: Ref.ObjectRef<Any?>,
    private val reader: JsonReader,
    private val byteOffset: Ref.ObjectRef<Any?>,
    private val componentType: Ref.ObjectRef<Any?>,
    private val count: Ref.ObjectRef<Any?>,
    private val type: Ref.ObjectRef<Any?>,
    private val min: ArrayList<Float>,
    parser: GltfReader,
    private val max: ArrayList<Float>,
    private val extras: LinkedHashMap<String, String>
) : (String) -> Unit {

    override fun invoke(name: String) {
        when (name) {
            "bufferView" -> bufferView.element = reader.nextInt()
            "byteOffset" -> byteOffset.element = reader.nextInt()
            "componentType" -> componentType.element = reader.nextInt()
            "count" -> count.element = reader.nextInt()
            "type" -> type.element = reader.nextString()
            "min" -> min += GltfReader.readFloatArray(reader)
            "max" -> max += GltfReader.readFloatArray(reader)
            "extras" -> {
                // Each extras value is read with nextString, and a repeated key overwrites the
                // earlier entry.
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
