/*
 * Reads the value of one node property from a JsonReader positioned after its name. The values go
 * into caller-owned holders. Translation, rotation and scale are stored as raw FloatArrays without
 * a length check, and a matrix is wrapped in a FloatMatrix. Child indices are added to a list, a
 * camera value is skipped, and any other name produces a warning.
 */
package app.gltf2

import android.util.JsonReader
import geometry.FloatMatrix
import kotlin.jvm.internal.Ref

class NodeFieldReader(
    private val children: ArrayList<Int>,
    parser: GltfReader,
    private val reader: JsonReader,
    private val mesh: Ref.ObjectRef<Any?>,
    private val translation: Ref.ObjectRef<Any?>,
    private val rotation: Ref.ObjectRef<Any?>,
    private val scale: Ref.ObjectRef<Any?>,
    private val matrix: Ref.ObjectRef<Any?>,
) : (String) -> Unit {

    /**
     * Any of the "translation", "rotation", "scale" and "matrix" keys that appears twice keeps
     * only its last value.
     */
    override fun invoke(name: String) {
        when (name) {
            "mesh" -> mesh.element = reader.nextInt()
            "translation" -> translation.element =
                GltfReader.readFloatArray(reader).toFloatArray()

            "rotation" -> rotation.element = GltfReader.readFloatArray(reader).toFloatArray()
            "scale" -> scale.element = GltfReader.readFloatArray(reader).toFloatArray()
            "matrix" -> matrix.element = FloatMatrix(GltfReader.readFloatArray(reader).toFloatArray(), 0)

            "children" -> ArrayList<Int>().run {
                // Children are collected into a new list and then added, so a second "children"
                // array extends the first instead of replacing it.
                reader.beginArray()
                while (reader.hasNext())
                    add(reader.nextInt())
                reader.endArray()
                children += this
            }

            // a camera reference is accepted and its value skipped
            "camera" -> reader.skipValue()
            else -> GltfReader.warnUnsupported(reader, "node", name)
        }
    }

}
