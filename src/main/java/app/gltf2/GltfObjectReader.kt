/*
 * Turns the current JSON object of a glTF document into one model object, chosen by kind: 0 image,
 * 1 sampler, 2 mesh primitive, 3 scene, 4 node, 5 mesh, 6 buffer, 7 buffer view, 8 accessor, 9
 * material, and any other value a texture. Each branch passes reader and a field-reading callback
 * to GltfReader.forEachName. The callback receives Ref holders or collections created just before
 * the call, and the branch reads them afterwards. The branch then checks the fields it requires,
 * turns empty collections into null and builds the result. Because the class is a () -> Any?, an
 * instance can be passed wherever such a function is expected.
 */
package app.gltf2

import kotlin.jvm.internal.Ref
import android.opengl.Matrix
import android.util.JsonReader
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfBuffer
import com.evrivel.realityscan.gltf.GltfBufferView
import com.evrivel.realityscan.gltf.GltfMaterial
import com.evrivel.realityscan.gltf.GltfMesh
import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import com.evrivel.realityscan.gltf.GltfNode
import com.evrivel.realityscan.gltf.GltfScene
import com.evrivel.realityscan.gltf.GltfTexture
import com.evrivel.realityscan.gltf.GltfTextureImage
import com.evrivel.realityscan.gltf.GltfTextureSampler
import geometry.FloatMatrix
import geometry.Quaternion

/** Reads one glTF object, of the type selected by [kind], from [reader]. */
class GltfObjectReader(
    private val source: GltfReader,
    private val reader: JsonReader,
    private val kind: Int
) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Ref holders are passed to the callback so it can store what it reads; an element
                // still null after the call means the field was never set.
                val modifiedArray = Ref.ObjectRef<Any?>()
                val uri = Ref.ObjectRef<Any?>()
                val mimeType = Ref.ObjectRef<Any?>()

                GltfReader.forEachName(
                    reader,
                    GltfImageReader(uri, reader, modifiedArray, mimeType, source)
                )

                // Either a bufferView index or a uri is enough for an image; the read fails only
                // when both are absent.
                if (modifiedArray.element == null && uri.element == null) {
                    throw Exception("Missing bufferView and uri in image")
                }

                // Each holder is cast to its expected type here, so a value of another type stored
                // by the callback fails with a ClassCastException at this point.
                return GltfTextureImage(uri.element as String?, modifiedArray.element as Int?, mimeType.element as String?)
            }

            1 -> {
                val sampler = GltfTextureSampler()

                GltfReader.forEachName(
                    reader,
                    GltfFieldReader(sampler, reader, source, 9)
                )

                return sampler
            }

            2 -> {
                val componentCount = Ref.IntRef()
                // Starts at 4 and keeps that value unless the callback overwrites it while reading
                // the object.
                componentCount.element = 4

                val attributes = LinkedHashMap<String, Int>()
                val materialId = Ref.ObjectRef<Any?>()
                val indices = Ref.ObjectRef<Any?>()
                val extras = LinkedHashMap<String, String>()

                GltfReader.forEachName(
                    reader,
                    JsonFieldReader(
                        componentCount,
                        reader,
                        source,
                        materialId,
                        indices,
                        attributes,
                        extras
                    )
                )

                // Both the material and the indices index are required. The material holder is
                // checked first, so an object missing both fails at that check.
                if (materialId.element == null) {
                    throw Exception("Missing indices in mesh primitive")
                }

                if (indices.element == null) {
                    throw Exception("Missing material in mesh primitive")
                }

                // extras becomes null when the callback stored no entries, so an empty map is
                // never passed on.
                return GltfMeshPrimitive(
                    componentCount.element,
                    attributes,
                    materialId.element as Int,
                    indices.element as Int,
                    if (extras.isEmpty()) null else extras
                )
            }

            3 -> {
                val nodeIds = ArrayList<Int>()
                val extras = LinkedHashMap<String, String>()

                GltfReader.forEachName(
                    reader,
                    GltfFieldReader(
                        nodeIds,
                        source,
                        reader,
                        extras
                    )
                )

                // A scene with no node indices yields null rather than an empty scene, so callers
                // must accept null for this kind.
                return if (nodeIds.isEmpty()) null else GltfScene(nodeIds, if (extras.isEmpty()) null else extras)
            }

            4 -> {
                val meshIds = ArrayList<Int>()
                val cameraId = Ref.ObjectRef<Any?>()
                val translation = Ref.ObjectRef<Any?>()
                val rotation = Ref.ObjectRef<Any?>()
                val scale = Ref.ObjectRef<Any?>()
                val modelMatrix = Ref.ObjectRef<Any?>()

                GltfReader.forEachName(
                    reader,
                    NodeFieldReader(
                        meshIds,
                        source,
                        reader,
                        cameraId,
                        translation,
                        rotation,
                        scale,
                        modelMatrix
                    )
                )

                // Without an explicit matrix, build it from translation, rotation and scale
                if (modelMatrix.element == null) {
                    // Starting from identity means any of translation, rotation or scale that is
                    // absent leaves the matrix unchanged; a node with none of them gets the
                    // identity matrix.
                    val matrix = FloatMatrix()
                    matrix.setIdentity()
                    modelMatrix.element = matrix

                    if (translation.element != null) {
                        val translationArray = translation.element as FloatArray
                        // translateM multiplies the translation on the right, and the later steps
                        // do the same. The final matrix is therefore T * R * S, which applies
                        // scale, then rotation, then translation to a vertex. For example,
                        // translation (1, 2, 3) alone puts 1, 2 and 3 into elements 12, 13 and 14
                        // of the column-major data.
                        Matrix.translateM(
                            matrix.data,
                            0,
                            translationArray[0],
                            translationArray[1],
                            translationArray[2]
                        )
                    }

                    if (rotation.element != null) {
                        val tempMatrix = FloatMatrix()
                        val rotationArray = rotation.element as FloatArray

                        val quaternion = Quaternion(
                            rotationArray[0],
                            rotationArray[1],
                            rotationArray[2],
                            rotationArray[3]
                        )

                        quaternion.toMatrix(tempMatrix)
                        // The left operand is a copy because multiplyMM gives undefined results
                        // when the result array overlaps an input; the product is the current
                        // matrix times the rotation matrix.
                        Matrix.multiplyMM(
                            matrix.data,
                            matrix.offset,
                            matrix.data.copyOf(),
                            matrix.offset,
                            tempMatrix.data,
                            0
                        )
                    }

                    if (scale.element != null) {
                        val scaleArray = scale.element as FloatArray
                        // scaleM scales the first three columns in place, which equals multiplying
                        // by a scale matrix on the right, so scale acts before rotation and
                        // translation.
                        Matrix.scaleM(
                            matrix.data,
                            matrix.offset,
                            scaleArray[0],
                            scaleArray[1],
                            scaleArray[2]
                        )
                    }
                }

                // Only the matrix's backing data array is kept. An empty mesh list becomes null,
                // and a missing camera stays null.
                return GltfNode(
                    if (meshIds.isEmpty()) null else meshIds,
                    cameraId.element as Int?,
                    (modelMatrix.element as FloatMatrix).data
                )
            }

            5 -> {
                val mesh = GltfMesh()

                GltfReader.forEachName(
                    reader,
                    GltfFieldReader(
                        mesh,
                        reader,
                        source,
                        5
                    )
                )

                return mesh
            }

            6 -> {
                val byteLength = Ref.ObjectRef<Any?>()
                val uri = Ref.ObjectRef<Any?>()

                GltfReader.forEachName(
                    reader,
                    GltfPropertyReader(
                        byteLength,
                        reader,
                        uri,
                        source,
                        0
                    )
                )

                // byteLength is required while uri may stay null, so a buffer without a uri is
                // still accepted.
                if (byteLength.element == null) {
                    throw Exception("Missing byteLength in buffer")
                }

                return GltfBuffer(byteLength.element as Int, uri.element as String?)
            }

            7 -> {
                val bufferId = Ref.ObjectRef<Any?>()
                // IntRef starts at 0, so a bufferView without byteOffset gets offset 0 rather than
                // null.
                val byteOffset = Ref.IntRef()
                val byteLength = Ref.ObjectRef<Any?>()
                val byteStride = Ref.ObjectRef<Any?>()
                val target = Ref.ObjectRef<Any?>()

                GltfReader.forEachName(
                    reader,
                    JsonFieldReader(
                        bufferId,
                        reader,
                        byteOffset,
                        byteLength,
                        byteStride,
                        target,
                        source
                    )
                )

                if (bufferId.element == null) {
                    throw Exception("Missing buffer in bufferView")
                }

                if (byteLength.element == null) {
                    throw Exception("Missing byteLength in bufferView")
                }

                // A stride of 0 is stored as null, the same as no stride: byteStride 0 gives null,
                // while 12 stays 12.
                val strideValue = byteStride.element as Int?
                val effectiveStride = strideValue.takeIf { it != 0 }

                val targetValue = target.element as Int?

                return GltfBufferView(
                    bufferId.element as Int,
                    byteOffset.element,
                    byteLength.element as Int,
                    effectiveStride,
                    targetValue
                )
            }

            8 -> {
                val bufferView = Ref.ObjectRef<Any?>()
                val byteOffset = Ref.ObjectRef<Any?>()
                val componentType = Ref.ObjectRef<Any?>()
                val count = Ref.ObjectRef<Any?>()
                val type = Ref.ObjectRef<Any?>()
                val min = ArrayList<Float>()
                val max = ArrayList<Float>()
                val extras = LinkedHashMap<String, String>()

                GltfReader.forEachName(
                    reader,
                    AccessorFieldReader(
                        bufferView,
                        reader,
                        byteOffset,
                        componentType,
                        count,
                        type,
                        min,
                        source,
                        max,
                        extras
                    )
                )

                // bufferView, componentType, count and type are all required, and they are checked
                // in this order, so only the first missing one is reported.
                if (bufferView.element == null) {
                    throw Exception("Missing bufferView in accessor")
                }

                if (componentType.element == null) {
                    throw Exception("Missing componentType in accessor")
                }

                if (count.element == null) {
                    throw Exception("Missing count in accessor")
                }

                if (type.element == null) {
                    throw Exception("Missing type in accessor")
                }

                // Here an offset of 0 and an absent offset both become null, while 16 stays 16;
                // readers of the accessor must treat null as 0.
                val byteOffsetValue = byteOffset.element as Int?
                val effectiveByteOffset = byteOffsetValue.takeIf { it != 0 }

                return GltfAccessor(
                    bufferView.element as Int,
                    effectiveByteOffset,
                    componentType.element as Int,
                    count.element as Int,
                    type.element as String,
                    if (min.isEmpty()) null else min,
                    if (max.isEmpty()) null else max,
                    if (extras.isEmpty()) null else extras
                )
            }

            9 -> {
                val gltfMaterial = GltfMaterial()

                GltfReader.forEachName(
                    reader,
                    GltfFieldReader(
                        gltfMaterial,
                        reader,
                        source,
                        6
                    )
                )

                return gltfMaterial
            }

            else -> {
                // These locals shadow the class's source property, so the GltfReader is passed
                // below as this.source.
                val source = Ref.ObjectRef<Any?>()
                val sampler = Ref.ObjectRef<Any?>()

                GltfReader.forEachName(
                    reader,
                    GltfPropertyReader(
                        source,
                        reader,
                        sampler,
                        this.source,
                        1
                    )
                )

                // A texture needs both an image source index and a sampler index; a missing
                // sampler fails here and is not given a default.
                if (source.element == null) {
                    throw Exception("Missing source in texture")
                }

                if (sampler.element == null) {
                    throw Exception("Missing sampler in texture")
                }

                return GltfTexture(source.element as Int, sampler.element as Int)
            }
        }
    }
}
