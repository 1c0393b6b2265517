/*
 * Parses a binary glTF container and then serves reads of its vertex positions, bounds and images.
 * load opens the source through uriReader and checks the header. It then parses the JSON chunk
 * into a GltfModel with GltfFieldReader and records where the BIN chunk starts in dataOffset,
 * keeping the model and the channel in fields. Accessor reads need a successful load or readUri
 * first, or they fail with "No model". Every embedded read seeks the one shared channel, so
 * interleaved reads move each other's position, and close drops both the model and the channel.
 */
package app.gltf2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.JsonReader
import android.util.Log
import callbacks.ForEachScenePrimitive
import com.evrivel.realityscan.gltf.GltfBufferView
import com.evrivel.realityscan.gltf.GltfMaterialTextureInfo
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfNode
import com.evrivel.realityscan.gltf.GltfTextureImage
import com.evrivel.realityscan.util.ByteArraySeekableChannel
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import geometry.Vector
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.ByteChannel
import java.nio.channels.Channels
import java.nio.channels.SeekableByteChannel
import kotlin.Float.Companion.NEGATIVE_INFINITY
import kotlin.Float.Companion.POSITIVE_INFINITY
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.collect.vector3

/** Reads glTF models and the data of their buffers */
class GltfReader(val uriReader: (String) -> Any?) : Closeable {
    /** Resolves URIs relative to the folder of [modelFile] */
    constructor(modelFile: File) : this({ uri -> resolveInFolder(modelFile.parentFile, uri).readBytes() })

    /**
     * Four-byte buffer reused by readInt on every call.
     */
    val scratch = ByteArray(4)

    /**
     * Channel over the whole GLB source, set by load; accessor chunks and embedded images are read
     * from it by absolute position.
     */
    var channel: SeekableByteChannel? = null
    /**
     * Absolute position just past the JSON chunk, which is the BIN chunk header; seekToChunk adds
     * 8 to skip that header's length and type ints.
     */
    var dataOffset = 0L

    var model: GltfModel? = null

    /**
     * Clearing the model makes later accessor reads fail with "No model" instead of using a closed
     * channel.
     */
    override fun close() {
        model = null
        channel?.close()
        channel = null
    }

    /**
     * Offsets are relative to the BIN chunk data. Example: with dataOffset 1020 and offset 36 the
     * channel moves to 1064.
     */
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
                // Primitives without a POSITION accessor are skipped and leave the bounds
                // unchanged.
                if (accessor == null) return@forEach

                // An accessor whose min or max has fewer than three values makes this whole call
                // return false, not just this lambda.
                if ((accessor.min?.size ?: 0) < 3 || (accessor.max?.size ?: 0) < 3) return false

                minBounds.x = min(minBounds.x, accessor.min!![0])
                minBounds.y = min(minBounds.y, accessor.min!![1])
                minBounds.z = min(minBounds.z, accessor.min!![2])
                maxBounds.x = max(maxBounds.x, accessor.max!![0])
                maxBounds.y = max(maxBounds.y, accessor.max!![1])
                maxBounds.z = max(maxBounds.z, accessor.max!![2])
            }
        }

        // all stops at the first child returning false, so later siblings and their subtrees are
        // not visited; a leaf returns true.
        return (node.children ?: emptyList()).all { expandBounds(minBounds, maxBounds, model.nodes[it]) }
    }

    suspend fun getBounds(): Pair<Vector, Vector> {
        val model = model ?: error("No model")
        // Infinite starting values make the first comparison on each axis take the accessor value.
        val minBounds = vector3(POSITIVE_INFINITY, POSITIVE_INFINITY, POSITIVE_INFINITY)
        val maxBounds = vector3(NEGATIVE_INFINITY, NEGATIVE_INFINITY, NEGATIVE_INFINITY)
        withContext(Dispatchers.Default) {
            // Each root node of each scene is walked; the Boolean from expandBounds is ignored
            // here, so a false only cuts short that root's tree.
            model.scenes.forEach { scene ->
                scene.nodes.forEach { ndIt ->
                    expandBounds(minBounds, maxBounds, model.nodes[ndIt])
                }
            }
        }

        // If all accessors are not available, GLTF model has no bounds.
        if (minBounds.x == POSITIVE_INFINITY && maxBounds.x == NEGATIVE_INFINITY) {
            // Only x is tested, since each accessor writes all three axes together.
            minBounds.set(0f, 0f, 0f)
            maxBounds.set(0f, 0f, 0f)
        }

        return minBounds to maxBounds
    }

    /** Reads a material texture info object from [reader] */
    fun readTextureInfo(reader: JsonReader): GltfMaterialTextureInfo {
        // index has no default and fails the read when absent; texCoord defaults to 0; scale and
        // strength stay null when absent.
        var index: Int? = null
        var texCoord = 0
        var scale: Float? = null
        var strength: Float? = null
        // Each branch must consume the field's value, or the next nextName call fails.
        forEachName(reader) {
            when (it) {
                "index" -> index = reader.nextInt()
                "texCoord" -> texCoord = reader.nextInt()
                "scale" -> scale = reader.nextDouble().toFloat()
                "strength" -> strength = reader.nextDouble().toFloat()
                else -> warnUnsupported(reader, "materialTextureInfo", it)
            }
        }
        return GltfMaterialTextureInfo(
            index ?: throw Exception("Missing index in materialTextureInfo"),
            texCoord,
            scale,
            strength
        )
    }

    /** Reads 4 bytes of [channel] as a little-endian int */
    fun readInt(channel: ByteChannel): Int {
        // The wrap has position 0 and limit 4, so the read fills at most the scratch bytes; rewind
        // returns to 0 for decoding.
        val byteBuffer = ByteBuffer.wrap(scratch)
        channel.read(byteBuffer)
        byteBuffer.rewind()
        // Example: bytes 02 00 00 00 decode to 2.
        return byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get()
    }

    /** Calls [process] for each vertex position of the primitives of scene [sceneIndex] */
    fun forEachScenePrimitive(sceneIndex: Int, process: ForEachScenePrimitive) {
        val model = model ?: error("No model")
        require(sceneIndex in model.scenes.indices) { "Invalid scene index $sceneIndex" }
        // One Vector is reused for every vertex, so process must copy it to keep it.
        val position = vector3(0f, 0f, 0f)
        mf_2.c(model, sceneIndex).forEach { (pm, primitiveMatrix) ->
            pm.attributes["POSITION"]?.let {
                // Counts vertices across all chunks of one primitive, restarting at 0 for each
                // primitive.
                var vertexIndex = 0
                forEachAccessorChunk(it, 1000) { buffer, itemLength ->
                    var offset = 0
                    // Takes the first three floats of each item and steps by itemLength, so a
                    // wider stride skips interleaved data. Example: stride 12 and a 12000-byte
                    // chunk give 1000 vertices at offsets 0 to 11988.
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

        // A zero count returns before touching buffer views or the channel.
        if (accessor.count == 0) return

        val view = model.bufferViews[accessor.bufferView]
        // Uses byteStride when present, else packed components. Example: three 4-byte floats give
        // 12.
        val itemLength = view.byteStride ?: (accessor.numberOfComponents * accessor.componentSizeInBytes)
        // One buffer is reused for every chunk, so process must not keep it.
        val buffer = ByteBuffer.allocate(itemLength * size)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        // Seeks once; each read then continues where the previous one ended.
        val channel = seekToChunk(view.byteOffset + (accessor.byteOffset ?: 0))
        // Example: count 2500 and size 1000 give i = 0, 1, 2, and the last pass is limited to 500
        // items.
        for (i in 0..(accessor.count / size)) {
            if ((i + 1) * size > accessor.count) {
                // Shortens the final chunk so the read stops at the accessor's last item.
                buffer.limit((accessor.count - i * size) * itemLength)
            }
            buffer.rewind()

            channel.read(buffer)
            buffer.rewind()
            process(buffer, itemLength)
        }
    }

    /** Reads the GLB model [uri] and keeps its BIN chunk open for the accessor reads */
    suspend fun readUri(uri: String): GltfModel = withContext(Dispatchers.Default) { load(uri) }

    /** Opens [uri] through [uriReader] as a seekable channel */
    fun openChannel(uri: String): SeekableByteChannel = when (val data = uriReader(uri)) {
        is SeekableByteChannel -> data
        is ByteArray -> ByteArraySeekableChannel(data)
        is InputStream -> data.use { ByteArraySeekableChannel(it.readBytes()) }
        else -> throw IOException("Unsupported content for $uri: $data")
    }

    /** Reads the GLB model [path]: the header, the JSON chunk and the start of the BIN chunk */
    fun load(path: String): GltfModel {
        // Drops the previous model and closes any previous channel before opening the new source.
        close()

        val channel = openChannel(path)
        this.channel = channel

        // The 12-byte header is read as three ints: magic, version and total size.
        val magic = readInt(channel)
        if (magic != 0x46546C67) {
            throw IllegalArgumentException("Invalid glTF magic number ($magic)")
        }

        val version = readInt(channel)
        if (version != 2) {
            throw IllegalArgumentException("Invalid glTF version ($version)")
        }

        val totalSize = readInt(channel)
        val gltf = GltfModel()

        // First chunk header: its length in bytes, then its type.
        val chunkSize = readInt(channel)
        val chunkType = readInt(channel)
        // The position is just past the chunk header, so adding the length gives the next chunk.
        // Example: position 20 and a 1000-byte JSON chunk give 1020.
        dataOffset = channel.position() + chunkSize

        if (chunkType != 0x4E4F534A) {
            throw IllegalArgumentException("First chunk has to be JSON (is $chunkType)")
        }

        val jsonReader = JsonReader(
            InputStreamReader(Channels.newInputStream(channel))
        )
        // GltfFieldReader fills gltf from each top-level name of the JSON object.
        forEachName(jsonReader, GltfFieldReader(gltf, this, jsonReader, 3))
        gltf.buffers.size
        gltf.bufferViews.size
        gltf.accessors.size
        gltf.meshes.size
        gltf.materials.size
        gltf.textures.size
        gltf.images.size
        gltf.samplers.size
        gltf.scenes.size
        gltf.nodes.size

        // The reader may have consumed bytes past the JSON text, so the channel returns to the
        // recorded chunk boundary.
        channel.position(dataOffset)
        // Skips the BIN chunk length.
        readInt(channel)

        val binMagic = readInt(channel)
        if (binMagic != 0x004E4942) {
            throw IllegalArgumentException("Expected BIN chunk (is $binMagic)")
        }

        // The model is set only after the BIN header passes, so a failed load leaves model null.
        model = gltf
        return gltf
    }

    /** Channel positioned at the data of [bufferView] in the BIN chunk */
    fun provideReadChannel(bufferView: GltfBufferView): ByteChannel = seekToChunk(bufferView.byteOffset)

    /** Decodes [image], embedded in a buffer view or referenced by uri; null when it can't be decoded */
    fun provideBitmap(image: GltfTextureImage, gltfModel: GltfModel): Bitmap? {
        val bufferView = image.bufferView
        return if (bufferView != null) {
            // The stream stays open, since closing a Channels.newInputStream stream closes the
            // shared channel.
            val input = Channels.newInputStream(
                seekToChunk(gltfModel.bufferViews[bufferView].byteOffset)
            )
            BitmapFactory.decodeStream(input)
        } else {
            // Uri images get their own channel, closed by use; an image with neither bufferView
            // nor uri throws here.
            openChannel(image.uri!!).use {
                BitmapFactory.decodeStream(Channels.newInputStream(it))
            }
        }
    }

    companion object {
        private const val TAG = "GltfReader"

        /** Reads a json object by beginObject / hasNext / endObject
         * Called first [JsonReader.nextName] and then [body] */
        fun forEachName(reader: JsonReader, body: (String) -> Unit) {
            reader.beginObject()
            // body must consume the value that follows each name.
            while (reader.hasNext()) body(reader.nextName())
            reader.endObject()
        }

        /** Prints a warning for an unsupported field */
        fun warnUnsupported(reader: JsonReader, name: String, field: String) {
            Log.w(TAG, "Unsupported field: $name.$field")
            // Skipping the value keeps the reader positioned at the next name.
            reader.skipValue()
        }

        /** Reads a json array by beginArray / hasNext / endArray
         * Following [body] call must consume the current value.
         * Resulting array excludes [body] result if it returns null */
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> readArray(reader: JsonReader, body: () -> Any?): ArrayList<T> {
            val list = ArrayList<T>()
            reader.beginArray()
            // The cast is unchecked, so a wrong T only surfaces when elements are used.
            while (reader.hasNext()) body()?.let { list.add(it as T) }
            reader.endArray()
            return list
        }

        /** Reads a json array of numbers as floats */
        fun readFloatArray(reader: JsonReader): ArrayList<Float> = readArray(reader) { reader.nextDouble().toFloat() }

        /** Resolves [uri] against [folder], keeping the result inside that folder */
        private fun resolveInFolder(folder: File?, uri: String): File {
            // Canonical forms resolve ".." before the prefix check; a null folder compares against
            // the working directory.
            val base = (folder ?: File("")).canonicalFile
            val file = File(folder, uri).canonicalFile
            // startsWith compares whole path elements. Example: uri "../a.bin" resolves to the
            // parent folder and throws.
            if (!file.toPath().startsWith(base.toPath())) {
                throw IOException("URI outside of the model folder: $uri")
            }
            return file
        }
    }
}
