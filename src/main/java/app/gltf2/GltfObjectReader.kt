package app.gltf2

import android.opengl.Matrix
import android.util.JsonReader
import com.evrivel.realityscan.api.functions.DispatchFunction1
import com.evrivel.realityscan.api.functions.KindDispatchFunction1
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
import kotlin.jvm.functions.Function0

/** Reads one glTF object, of the type selected by [kind], from [reader]. */
class GltfObjectReader(
    private val source: GltfReader,
    private val reader: JsonReader,
    private val kind: Int
) : Function0<Any?> {

    /**
     * kind picks the object type: 0 image, 1 sampler, 2 mesh primitive, 3 scene, 4 node, 5 mesh, 6
     * buffer, 7 bufferView, 8 accessor, 9 material, and anything else a texture. A per-name
     * callback gathers fields into holders. Required fields are then checked, and a missing one
     * throws before any object is built.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val modifiedArray = refs.FilterPopupHolder(0)
                val uri = refs.FilterPopupHolder(0)
                val mimeType = refs.FilterPopupHolder(0)

                GltfReader.forEachName(
                    reader,
                    CacheEvictionLambda(uri, reader, modifiedArray, mimeType, source)
                )

                // An image needs a bufferView or a uri, and either alone is enough. mimeType stays
                // optional.
                if (modifiedArray.value == null && uri.value == null) {
                    throw Exception("Missing bufferView and uri in image")
                }

                return GltfTextureImage(uri.value as String?, modifiedArray.value as Int?, mimeType.value as String?)
            }

            1 -> {
                val sampler = GltfTextureSampler()

                GltfReader.forEachName(
                    reader,
                    DispatchFunction1(sampler, reader, source, 8)
                )

                return sampler
            }

            2 -> {
                val componentCount = refs.IntCounter(0)
                // The first constructor value starts at 4 and stays 4 unless the field reader sets
                // it. The crop pass accepts only 4 there.
                componentCount.value = 4

                val attributes = LinkedHashMap<String, Int>()
                val materialId = refs.FilterPopupHolder(0)
                val indices = refs.FilterPopupHolder(0)
                val extras = LinkedHashMap<String, Any?>()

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

                // Both the material id and the indices are required for a primitive.
                if (materialId.value == null) {
                    throw Exception("Missing indices in mesh primitive")
                }

                if (indices.value == null) {
                    throw Exception("Missing material in mesh primitive")
                }

                // Empty extras are stored as null, so readers must check for null rather than for
                // emptiness.
                return GltfMeshPrimitive(
                    componentCount.value,
                    attributes,
                    materialId.value as Int,
                    indices.value as Int,
                    if (extras.isEmpty()) null else extras
                )
            }

            3 -> {
                val nodeIds = ArrayList<Int>()
                val extras = LinkedHashMap<String, Any?>()

                GltfReader.forEachName(
                    reader,
                    KindDispatchFunction1(
                        nodeIds,
                        source,
                        reader,
                        extras
                    )
                )

                // A scene with no nodes comes back as null, not as an empty scene.
                return if (nodeIds.isEmpty()) null else GltfScene(nodeIds, if (extras.isEmpty()) null else extras)
            }

            4 -> {
                val meshIds = ArrayList<Int>()
                val cameraId = refs.FilterPopupHolder(0)
                val translation = refs.FilterPopupHolder(0)
                val rotation = refs.FilterPopupHolder(0)
                val scale = refs.FilterPopupHolder(0)
                val modelMatrix = refs.FilterPopupHolder(0)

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
                if (modelMatrix.value == null) {
                    val matrix = FloatMatrix()
                    matrix.setIdentity()
                    modelMatrix.value = matrix

                    // Each step multiplies on the right, giving T * R * S, so a point is scaled
                    // first, then rotated, then translated. The three blocks must keep this order.
                    // An absent part leaves the identity for that factor.
                    if (translation.value != null) {
                        val translationArray = translation.value as FloatArray
                        Matrix.translateM(
                            matrix.data,
                            0,
                            translationArray[0],
                            translationArray[1],
                            translationArray[2]
                        )
                    }

                    if (rotation.value != null) {
                        // The rotation is built in a separate matrix and then multiplied onto the
                        // running one.
                        val tempMatrix = FloatMatrix()
                        val rotationArray = rotation.value as FloatArray

                        val quaternion = Quaternion(
                            rotationArray[0],
                            rotationArray[1],
                            rotationArray[2],
                            rotationArray[3]
                        )

                        quaternion.toMatrix(tempMatrix)
                        Matrix.multiplyMM(
                            matrix.data,
                            matrix.offset,
                            matrix.data,
                            matrix.offset,
                            tempMatrix.data,
                            0
                        )
                    }

                    if (scale.value != null) {
                        val scaleArray = scale.value as FloatArray
                        Matrix.scaleM(
                            matrix.data,
                            matrix.offset,
                            scaleArray[0],
                            scaleArray[1],
                            scaleArray[2]
                        )
                    }
                }

                // An empty mesh list becomes null. The matrix is either the one read from the JSON
                // or the one composed above.
                return GltfNode(
                    if (meshIds.isEmpty()) null else meshIds,
                    cameraId.value as Int?,
                    (modelMatrix.value as FloatMatrix).data
                )
            }

            5 -> {
                val mesh = GltfMesh()

                GltfReader.forEachName(
                    reader,
                    KindDispatchFunction1(
                        mesh,
                        reader,
                        source,
                        5
                    )
                )

                return mesh
            }

            6 -> {
                val byteLength = refs.FilterPopupHolder(0)
                val uri = refs.FilterPopupHolder(0)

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

                // byteLength is required, while uri may stay null.
                if (byteLength.value == null) {
                    throw Exception("Missing byteLength in buffer")
                }

                return GltfBuffer(byteLength.value as Int, uri.value as String?)
            }

            7 -> {
                val bufferId = refs.FilterPopupHolder(0)
                // byteOffset starts at 0, so a view without one gets offset 0 rather than null.
                val byteOffset = refs.IntCounter(0)
                val byteLength = refs.FilterPopupHolder(0)
                val byteStride = refs.FilterPopupHolder(0)
                val target = refs.FilterPopupHolder(0)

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

                if (bufferId.value == null) {
                    throw Exception("Missing buffer in bufferView")
                }

                if (byteLength.value == null) {
                    throw Exception("Missing byteLength in bufferView")
                }

                // A stride of 0 is stored as null, the same as no stride. The crop pass then
                // treats the view as tightly packed and copies it in one block.
                val strideValue = byteStride.value as Int?
                val effectiveStride = strideValue.takeIf { it != 0 }

                val targetValue = target.value as Int?

                return GltfBufferView(
                    bufferId.value as Int,
                    byteOffset.value,
                    byteLength.value as Int,
                    effectiveStride,
                    targetValue
                )
            }

            8 -> {
                val bufferView = refs.FilterPopupHolder(0)
                val byteOffset = refs.FilterPopupHolder(0)
                val componentType = refs.FilterPopupHolder(0)
                val count = refs.FilterPopupHolder(0)
                val type = refs.FilterPopupHolder(0)
                val min = ArrayList<Any?>()
                val max = ArrayList<Any?>()
                val extras = LinkedHashMap<String, Any?>()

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

                if (bufferView.value == null) {
                    throw Exception("Missing bufferView in accessor")
                }

                if (componentType.value == null) {
                    throw Exception("Missing componentType in accessor")
                }

                if (count.value == null) {
                    throw Exception("Missing count in accessor")
                }

                if (type.value == null) {
                    throw Exception("Missing type in accessor")
                }

                // An offset of 0 is stored as null, and the crop pass reads null back as 0.
                val byteOffsetValue = byteOffset.value as Int?
                val effectiveByteOffset = byteOffsetValue.takeIf { it != 0 }

                // Empty min, max and extras become null. The crop pass looks up "originalAccessor"
                // in these extras and throws when they are null.
                return GltfAccessor(
                    bufferView.value as Int,
                    effectiveByteOffset,
                    componentType.value as Int,
                    count.value as Int,
                    type.value as String,
                    if (min.isEmpty()) null else min,
                    if (max.isEmpty()) null else max,
                    if (extras.isEmpty()) null else extras
                )
            }

            9 -> {
                val gltfMaterial = GltfMaterial()

                GltfReader.forEachName(
                    reader,
                    KindDispatchFunction1(
                        gltfMaterial,
                        reader,
                        source,
                        6
                    )
                )

                return gltfMaterial
            }

            else -> {
                // This local source shadows the property. this.source is the reader passed on to
                // the field callback.
                val source = refs.FilterPopupHolder(0)
                val sampler = refs.FilterPopupHolder(0)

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

                // A texture needs both a source and a sampler.
                if (source.value == null) {
                    throw Exception("Missing source in texture")
                }

                if (sampler.value == null) {
                    throw Exception("Missing sampler in texture")
                }

                return GltfTexture(source.value as Int, sampler.value as Int)
            }
        }
    }
}
