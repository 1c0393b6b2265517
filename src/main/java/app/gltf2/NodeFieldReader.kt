package app.gltf2

import android.util.JsonReader
import geometry.FloatMatrix
import refs.FilterPopupHolder

/**
 * Stores each node property in its holder as the caller passes its name.
 */
class NodeFieldReader(
    private val children: ArrayList<Int>,
    parser: GltfReader,
    private val reader: JsonReader,
    private val mesh: FilterPopupHolder,
    private val translation: FilterPopupHolder,
    private val rotation: FilterPopupHolder,
    private val scale: FilterPopupHolder,
    private val matrix: FilterPopupHolder,
) : (String) -> Unit {

    override fun invoke(name: String) {
        // Translation, rotation and scale arrays are stored at whatever length the file gives.
        when (name) {
            "mesh" -> mesh.value = reader.nextInt()
            "translation" -> translation.value =
                GltfReader.readFloatArray(reader).toFloatArray()

            "rotation" -> rotation.value = GltfReader.readFloatArray(reader).toFloatArray()
            "scale" -> scale.value = GltfReader.readFloatArray(reader).toFloatArray()
            "matrix" -> matrix.value = FloatMatrix(GltfReader.readFloatArray(reader).toFloatArray(), 0)

            "children" -> ArrayList<Int>().run {
                // Indices are gathered into a new list first and then appended, so a repeated
                // "children" key adds to the earlier ones.
                reader.beginArray()
                while (reader.hasNext())
                    add(reader.nextInt())
                reader.endArray()
                children += this
            }

            // a camera reference is accepted without being read
            "camera" -> {}
            else -> GltfReader.warnUnsupported(reader, "node", name)
        }
    }

}
