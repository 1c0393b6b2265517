/*
 * Handles the fields of three JSON object kinds with one callable. Each public constructor puts
 * its own holders into the private constructor's shared slots and fixes the kind. invoke then
 * switches on the kind and the field name, and writes into whichever holders fill each slot.
 * Because the slots change meaning with the kind, the casts in invoke hold only for the
 * constructor that matches.
 */
package app.gltf2

import android.util.JsonReader
import kotlin.jvm.internal.Ref

/** Reads one field of a buffer view (kind 0), a material texture info (kind 1) or a mesh primitive (kind 2). */
class JsonFieldReader private constructor(
    private val kind: Int,
    private val index: Ref.ObjectRef<Any?>,
    private val reader: JsonReader,
    private val byteOffsetHolder: Ref.IntRef,
    private val length: Ref.ObjectRef<Any?>,
    private val auxiliary: Any,
    private val extra: Any
) : (String) -> Unit {

    /**
     * For a mesh primitive, the holders are stored as follows. Indices go in index and mode in the
     * IntRef slot. Material goes in length, attributes in auxiliary and extras in extra.
     */
    constructor(
        mode: Ref.IntRef,
        reader: JsonReader,
        parser: GltfReader,
        indices: Ref.ObjectRef<Any?>,
        material: Ref.ObjectRef<Any?>,
        attributes: LinkedHashMap<String, Int>,
        extras: LinkedHashMap<String, String>
    ) : this(2, indices, reader, mode, material, attributes, extras)

    /**
     * For a buffer view, buffer goes in index and byteOffset in the IntRef slot. byteLength goes
     * in length, byteStride in auxiliary and target in extra.
     */
    constructor(
        buffer: Ref.ObjectRef<Any?>,
        reader: JsonReader,
        byteOffset: Ref.IntRef,
        byteLength: Ref.ObjectRef<Any?>,
        byteStride: Ref.ObjectRef<Any?>,
        target: Ref.ObjectRef<Any?>,
        parser: GltfReader
    ) : this(0, buffer, reader, byteOffset, byteLength, byteStride, target)

    /**
     * For texture info, texCoord goes in the IntRef slot, scale in length, strength in auxiliary
     * and the parser in extra.
     */
    constructor(
        index: Ref.ObjectRef<Any?>,
        reader: JsonReader,
        texCoord: Ref.IntRef,
        scale: Ref.ObjectRef<Any?>,
        strength: Ref.ObjectRef<Any?>,
        parser: GltfReader
    ) : this(1, index, reader, texCoord, scale, strength, parser)

    override fun invoke(name: String) {
        when (kind) {
            0 -> {
                // These casts need auxiliary and extra to be ObjectRefs, which only the
                // buffer-view constructor provides for kind 0.
                val stride = auxiliary as Ref.ObjectRef<Any?>
                val target = extra as Ref.ObjectRef<Any?>
                when (name) {
                    "buffer" -> index.element = reader.nextInt()
                    "byteOffset" -> byteOffsetHolder.element = reader.nextInt()
                    "byteLength" -> length.element = reader.nextInt()
                    "byteStride" -> stride.element = reader.nextInt()
                    "target" -> target.element = reader.nextInt()
                    else -> GltfReader.warnUnsupported(reader, "bufferView", name)
                }
            }

            // Scale and strength are read as doubles and stored as Float, and texCoord is written
            // into the IntRef slot.
            1 -> when (name) {
                "index" -> index.element = reader.nextInt()
                "texCoord" -> byteOffsetHolder.element = reader.nextInt()
                "scale" -> length.element = reader.nextDouble().toFloat()
                "strength" -> (auxiliary as Ref.ObjectRef<Any?>).element = reader.nextDouble().toFloat()
                else -> GltfReader.warnUnsupported(reader, "materialTextureInfo", name)
            }

            else -> {
                // This branch handles every kind other than 0 and 1, and only the primitive
                // constructor passes kind 2.
                val attributes = auxiliary as LinkedHashMap<String, Int>
                val extras = extra as LinkedHashMap<String, String>
                when (name) {
                    "extras" -> {
                        // Each extras value is read as a string, and a repeated key overwrites the
                        // earlier one.
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val name = reader.nextName()
                            val value = reader.nextString()
                            extras[name] = value
                        }
                        reader.endObject()
                    }

                    "indices" -> index.element = reader.nextInt()
                    "material" -> length.element = reader.nextInt()
                    "mode" -> byteOffsetHolder.element = reader.nextInt()
                    "attributes" -> {
                        // Each attribute name maps to an integer, which glTF defines as an
                        // accessor index. A repeated name keeps its last value.
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val k = reader.nextName()
                            val p = reader.nextInt()
                            attributes[k] = p
                        }
                        reader.endObject()
                    }

                    else -> GltfReader.warnUnsupported(reader, "meshPrimitive", name)
                }
            }
        }
    }
}
