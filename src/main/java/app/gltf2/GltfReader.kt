package app.gltf2

import android.util.JsonReader
import android.util.Log
import callbacks.ForEachScenePrimitive
import com.evrivel.realityscan.gltf.GltfMaterialTextureInfo
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfNode
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import geometry.Vector
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.ByteChannel
import java.nio.channels.SeekableByteChannel
import kotlin.Float.Companion.NEGATIVE_INFINITY
import kotlin.Float.Companion.POSITIVE_INFINITY
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vectors.fv3

/** Reads glTF models and the data of their buffers */
class GltfReader(val uriReader: (String) -> Any?) : Closeable {
    /** Resolves URIs relative to the folder of [modelFile] */
    constructor(modelFile: File) : this({ uri -> resolveInFolder(modelFile.parentFile, uri).readBytes() })

    val scratch = ByteArray(4)

    var channel: SeekableByteChannel? = null
    var dataOffset = 0L

    var model: GltfModel? = null

    override fun close() {
        model = null
        channel?.close()
        channel = null
    }

    fun seekToChunk(offset: Int): SeekableByteChannel {
        val ch = channel ?: error("No input channel")
        ch.position(dataOffset + 8 + offset)
        return ch
    }

    /** Whether the method should continue iterating the tree */
    fun expandBounds(minBounds: Vector, maxBounds: Vector, node: GltfNode): Boolean {
        val model = model ?: error("No model")
        node.mesh?.let { meshIndex ->
            val mesh = model.meshes[meshIndex.toInt()]
            mesh.primitives.forEach { primitive ->
                val accessorIndex = primitive.attributes["POSITION"]
                val accessor = accessorIndex?.let { model.accessors[it] }
                if (accessor == null) return@forEach

                if ((accessor.min?.size ?: 0) < 3 || (accessor.max?.size ?: 0) < 3) return false

                minBounds.x = min(minBounds.x, accessor.min!![0])
                minBounds.y = min(minBounds.y, accessor.min!![1])
                minBounds.z = min(minBounds.z, accessor.min!![2])
                maxBounds.x = max(maxBounds.x, accessor.max!![0])
                maxBounds.y = max(maxBounds.y, accessor.max!![1])
                maxBounds.z = max(maxBounds.z, accessor.max!![2])
            }
        }

        return (node.children ?: emptyList()).all { expandBounds(minBounds, maxBounds, model.nodes[it]) }
    }

    suspend fun getBounds(): Pair<Vector, Vector> {
        val model = model ?: error("No model")
        val minBounds = fv3(POSITIVE_INFINITY, POSITIVE_INFINITY, POSITIVE_INFINITY)
        val maxBounds = fv3(NEGATIVE_INFINITY, NEGATIVE_INFINITY, NEGATIVE_INFINITY)
        withContext(Dispatchers.Default) {
            model.scenes.forEach { scene ->
                scene.nodes.forEach { ndIt ->
                    expandBounds(minBounds, maxBounds, model.nodes[ndIt])
                }
            }
        }

        // If all accessors are not available, GLTF model has no bounds.
        if (minBounds.x == POSITIVE_INFINITY && maxBounds.x == NEGATIVE_INFINITY) {
            minBounds.set(0f, 0f, 0f)
            maxBounds.set(0f, 0f, 0f)
        }

        return minBounds to maxBounds
    }

    /** Reads a json object by beginObject / hasNext / endObject
     * Called first [nextName] and then [body] */
    fun JsonReader.forEachName(body: (String) -> Unit) {
        beginObject()
        while (hasNext()) body(nextName())
        endObject()
    }

    /** Prints a warning for an unsupported field */
    fun JsonReader.warnUnsupported(name: String, field: String) {
        Log.w(TAG, "Unsupported field: $name.$field")
        skipValue()
    }

    /** Reads a json array by beginArray / hasNext / endArray
     * Following [body] call must consume the current value.
     * Resulting array excludes [body] result if it returns null */
    inline fun <T : Any> JsonReader.readArray(body: () -> T?): ArrayList<T> {
        val list = ArrayList<T>()
        beginArray()
        while (hasNext()) body()?.let(list::add)
        endArray()
        return list
    }

    /** Reads a json array of numbers as floats */
    fun JsonReader.readFloatArray() = readArray { nextDouble().toFloat() }

    fun JsonReader.readTextureInfo(): GltfMaterialTextureInfo {
        var index: Int? = null
        var texCoord = 0
        var scale: Float? = null
        var strength: Float? = null
        forEachName {
            when (it) {
                "index" -> index = nextInt()
                "texCoord" -> texCoord = nextInt()
                "scale" -> scale = nextDouble().toFloat()
                "strength" -> strength = nextDouble().toFloat()
                else -> warnUnsupported("materialTextureInfo", it)
            }
        }
        return GltfMaterialTextureInfo(
            index ?: throw Exception("Missing index in materialTextureInfo"),
            texCoord,
            scale,
            strength
        )
    }

    /** Reads 4 bytes as a little-endian int */
    fun ByteChannel.readInt(): Int {
        val byteBuffer = ByteBuffer.wrap(scratch)
        read(byteBuffer)
        byteBuffer.rewind()
        return byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get()
    }

    /** Calls [process] for each vertex position of the primitives of scene [sceneIndex] */
    inline fun forEachScenePrimitive(sceneIndex: Int, process: ForEachScenePrimitive) {
        val model = model ?: error("No model")
        require(sceneIndex in model.scenes.indices) { "Invalid scene index $sceneIndex" }
        val position = fv3(0f, 0f, 0f)
        mf_2.c(model, sceneIndex).forEach { (pm, primitiveMatrix) ->
            pm.attributes["POSITION"]?.let {
                var vertexIndex = 0
                forEachAccessorChunk(it, 1000) { buffer, itemLength ->
                    var offset = 0
                    while (itemLength > 0 && offset + 12 <= buffer.limit()) {
                        position.set(buffer.getFloat(offset), buffer.getFloat(offset + 4), buffer.getFloat(offset + 8))
                        process(pm, primitiveMatrix, vertexIndex++, position)
                        offset += itemLength
                    }
                }
            }
        }
    }

    /** Iterates tuples from [accessorIndex] into a transient ByteBuffer */
    fun forEachAccessorChunk(accessorIndex: Int, size: Int, process: (ByteBuffer, Int) -> Unit) {
        val model = model ?: error("No model")
        val accessor = model.accessors[accessorIndex]

        if (accessor.count == 0) return

        val view = model.bufferViews[accessor.bufferView]
        val itemLength = view.byteLength / accessor.count
        val buffer = ByteBuffer.allocate(itemLength * size)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        val channel = seekToChunk(view.byteOffset)
        for (i in 0..(accessor.count / size)) {
            if ((i + 1) * size > accessor.count) {
                buffer.limit((accessor.count - i * size) * itemLength)
            }
            buffer.rewind()

            channel.read(buffer)
            buffer.rewind()
            process(buffer, itemLength)
        }
    }

    suspend fun readUri(uri: String) = withContext(Dispatchers.Default) { uriReader(uri) }

    companion object {
        private const val TAG = "GltfReader"

        /** Resolves [uri] against [folder], keeping the result inside that folder */
        private fun resolveInFolder(folder: File?, uri: String): File {
            val base = (folder ?: File("")).canonicalFile
            val file = File(folder, uri).canonicalFile
            if (!file.toPath().startsWith(base.toPath())) {
                throw IOException("URI outside of the model folder: $uri")
            }
            return file
        }
    }
}
