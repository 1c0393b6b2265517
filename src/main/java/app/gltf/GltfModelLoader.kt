/*
 * Holds seven untyped slots whose meaning depends on kind, and for kind 7 turns a parsed glTF
 * model into GPU data. The kind-7 constructor stores the model, reader and renderer and sets up
 * empty maps for scene nodes and accessor buffers. getAccessor creates and caches an empty
 * GpuBuffer per accessor index. loadScenesAndMaterials then builds nodes for the default scene,
 * fills every cached buffer from the reader on the IO dispatcher, and decodes one base color
 * texture per material. Other kinds use the slots as directories or a view, and the companion
 * holds file helpers.
 */
package app.gltf

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20.GL_TEXTURE_2D
import android.util.Log
import android.view.View
import app.gltf2.GltfReader
import com.evrivel.realityscan.gltf.GltfRenderer
import app.gltf2.GltfSceneNodes
import com.evrivel.realityscan.gltf.GltfAccessor
import com.evrivel.realityscan.gltf.GltfBufferView
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfTexture
import com.evrivel.realityscan.gltf.GltfTextureImage
import com.evrivel.realityscan.gltf.GltfTextureSampler
import com.evrivel.realityscan.glutil.GlTexture
import com.evrivel.realityscan.glutil.GpuBuffer
import java.io.File
import java.nio.channels.ByteChannel
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicMarkableReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GltfModelLoader {
    // Selects the role this instance plays; each constructor fills the slots below differently.
    @JvmField
    val kind: Int
    /**
     * Kind 7 keeps the GltfModel here, getRoot reads it as a View, and the kind-only constructor
     * puts an AtomicBoolean here.
     */
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null
    @JvmField
    var fourth: Any? = null
    @JvmField
    var fifth: Any? = null
    @JvmField
    var sixth: Any? = null
    @JvmField
    var seventh: Any? = null

    /**
     * Stores every slot as given without checks, so the caller must supply the types that the
     * methods later cast each slot to.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, sixth: Any?, seventh: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
        this.seventh = seventh
    }

    /**
     * Kind 6 leaves every slot null. Any other kind gets four HashMaps with capacity 16 and load
     * factor 1.0, so each holds 16 entries before its first resize.
     */
    constructor(kind: Int) {
        this.kind = kind
        if (kind != 6) {
            first = AtomicBoolean()
            second = null
            third = HashMap<Any?, Any?>(16, 1.0f)
            fourth = HashMap<Any?, Any?>(16, 1.0f)
            fifth = HashMap<Any?, Any?>(16, 1.0f)
            sixth = HashMap<Any?, Any?>(16, 1.0f)
            seventh = null
        }
    }

    /**
     * The scene list holds only model.scene, so loading builds nodes for that single scene. The
     * renderer may be null here, but loadScenesAndMaterials asserts it is non-null.
     */
    constructor(renderer: GltfRenderer?, model: GltfModel, reader: GltfReader) {
        kind = 7
        val scenesToLoad: List<Int> = listOf(model.scene)
        seventh = renderer
        first = model
        second = reader
        third = scenesToLoad
        fourth = LinkedHashMap<Int, GltfSceneNodes>()
        fifth = LinkedHashMap<Int, GpuBuffer>()
        sixth = ArrayList<GlTexture?>()
    }

    /** The model (kind 7). */
    val owner: GltfModel get() = first as GltfModel

    /** The scene nodes loaded by scene index (kind 7). */
    @Suppress("UNCHECKED_CAST")
    val store: MutableMap<Int, GltfSceneNodes> get() = fourth as MutableMap<Int, GltfSceneNodes>

    /** The accessor buffers by accessor index (kind 7). */
    @Suppress("UNCHECKED_CAST")
    val cache: MutableMap<Int, GpuBuffer> get() = fifth as MutableMap<Int, GpuBuffer>

    /** The base color texture of each material, null for none (kind 7). */
    @Suppress("UNCHECKED_CAST")
    val pending: MutableList<GlTexture?> get() = sixth as MutableList<GlTexture?>

    /**
     * Requires fourth to be a File. mkdirs creates the whole directory chain but not the returned
     * file, so assetPath "a/b" and fileName "c" yield fourth/a/b/c with only a/b created.
     */
    fun getLocalFileFor(assetPath: String, fileName: String): File {
        val assetDir: File = File(fourth as File, assetPath)
        assetDir.mkdirs()
        return File(assetDir, fileName)
    }

    /**
     * Requires second to be a File and deletes the subtree only if it exists.
     */
    fun removeChild(contentUrl: String) {
        val dir: File = File(second as File, contentUrl)
        if (dir.exists() && deleteRecursively(dir)) {
            Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
        }
    }

    /**
     * A cache hit returns at once without range checks. On a miss the index must be in 0 until
     * accessors.size, so with 3 accessors only 0, 1 and 2 pass. The new buffer gets null data and
     * stays empty until loadAccessorData uploads into it.
     */
    fun getAccessor(accessorIndex: Int): GpuBuffer {
        val model: GltfModel = first as GltfModel
        val accessorDataByIndex = fifth as LinkedHashMap<Int, GpuBuffer>
        var accessorData: GpuBuffer? = accessorDataByIndex[accessorIndex]
        if (accessorData == null) {
            if (accessorIndex < 0 || accessorIndex >= model.accessors.size) {
                throw IllegalArgumentException("Accessor index $accessorIndex out of range")
            }
            val accessor: GltfAccessor = model.accessors[accessorIndex]
            if (accessor.bufferView < 0 || accessor.bufferView >= model.bufferViews.size) {
                throw IllegalStateException("Accessor bufferView ${accessor.bufferView} out of range")
            }
            val bufferView: GltfBufferView = model.bufferViews[accessor.bufferView]
            // A buffer view without a target cannot create a GpuBuffer, so this throws instead of
            // guessing a binding.
            val target = bufferView.target
                    ?: throw IllegalStateException("BufferView target of accessor $accessorIndex must be set")
            val created = GpuBuffer(target, accessor.componentType, accessor.componentSizeInBytes,
                    accessor.numberOfComponents, null)
            accessorDataByIndex[accessorIndex] = created
            accessorData = created
        }
        return accessorData
    }

    /**
     * Nodes are built before the accessor loop, so that loop covers every index in the cache at
     * that point, including any added while the nodes were built with this loader.
     */
    suspend fun loadScenesAndMaterials() {
        val reader: GltfReader = second as GltfReader
        val model: GltfModel = first as GltfModel
        val loadedNodes = fourth as MutableMap<Int, GltfSceneNodes>
        val nodeIdsToLoad = third as List<Int>
        val renderer: GltfRenderer? = seventh as GltfRenderer?
        loadedNodes.putAll(nodeIdsToLoad.associateWith { nodeId ->
            GltfSceneNodes(renderer!!, model.scenes[nodeId], this)
        })

        // Load all accessor data first
        val accessorDataByIndex = fifth as LinkedHashMap<Int, GpuBuffer>
        // loadAccessorData calls getAccessor only for keys already present, so the map gains no
        // entries while its key set is being iterated.
        for (accessorIndex in accessorDataByIndex.keys) {
            loadAccessorData(accessorIndex, reader)
        }

        // Load textures
        for (material in model.materials) {
            // One entry is added per material, in order, so the list index equals the material
            // index, and null marks a material without a base color texture.
            val textures = sixth as ArrayList<GlTexture?>
            val baseColorTexture = material.pbrMetallicRoughness?.baseColorTexture
            val texture: GlTexture? = if (baseColorTexture != null) loadTexture(model, reader, baseColorTexture.index) else null
            textures.add(texture)
        }
    }

    /**
     * Calling getAccessor first creates the buffer if the index is not cached. An out-of-range
     * index therefore fails inside getAccessor before the repeated check below.
     */
    suspend fun loadAccessorData(accessorIndex: Int, reader: GltfReader) {
        val model: GltfModel = first as GltfModel
        val accessorData: GpuBuffer = this.getAccessor(accessorIndex)
        if (accessorIndex < 0 || accessorIndex >= model.accessors.size) {
            throw IllegalArgumentException("Accessor index $accessorIndex out of range")
        }
        val accessor: GltfAccessor = model.accessors[accessorIndex]
        if (accessor.bufferView < 0 || accessor.bufferView >= model.bufferViews.size) {
            throw IllegalStateException("Accessor bufferView ${accessor.bufferView} out of range")
        }
        val bufferView: GltfBufferView = model.bufferViews[accessor.bufferView]
        // Only opening the channel runs on the IO dispatcher. The upload then reads from that
        // channel in the caller's context, with accessor.count passed as the element count.
        val readChannel: ByteChannel = withContext(Dispatchers.IO) { reader.provideReadChannel(bufferView) }
        accessorData.upload(accessor.count) { target, _ -> readChannel.read(target) }
    }

    suspend fun loadTexture(
            model: GltfModel, reader: GltfReader, index: Int): GlTexture {
        if (index < 0 || index >= model.textures.size) {
            throw IllegalArgumentException("Texture index $index out of range")
        }
        val texture: GltfTexture = model.textures[index]
        if (texture.sampler < 0 || texture.sampler >= model.samplers.size) {
            throw IllegalStateException("Texture sampler ${texture.sampler} out of range")
        }
        val sampler: GltfTextureSampler = model.samplers[texture.sampler]
        if (texture.source < 0 || texture.source >= model.images.size) {
            throw IllegalStateException("Texture source ${texture.source} out of range")
        }
        val image: GltfTextureImage = model.images[texture.source]
        // A null bitmap from the reader becomes an IllegalStateException that names the texture
        // index.
        val bitmap: Bitmap = withContext(Dispatchers.IO) {
            reader.provideBitmap(
                    image,
                    model
            )
        } ?: throw IllegalStateException("Failed to load bitmap for texture $index")
        // The sampler's wrap and filter values are passed straight through, so they must already
        // be valid GL constants.
        val glTexture: GlTexture = GlTexture(
                GL_TEXTURE_2D,
                sampler.wrapS,
                sampler.wrapT,
                sampler.minFilter,
                sampler.magFilter
        )
        glTexture.uploadBitmap(bitmap, 20000000)
        // The bitmap's pixels are released once the upload returns, and the bitmap cannot be used
        // after this.
        bitmap.recycle()
        return glTexture
    }

    /**
     * Valid only for kinds whose first slot holds a View. Any other kind throws
     * ClassCastException.
     */
    fun getRoot(): View {
        return first as View
    }

    companion object {
        @JvmStatic
        @Synchronized
        fun ensureDirectory(directory: File) {
            if (directory.exists()) {
                if (directory.isDirectory) {
                    return
                }
                Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
                directory.delete()
            }
            if (!directory.mkdirs()) {
                Log.e("FirebaseCrashlytics", "Could not create Crashlytics-specific directory: $directory", null)
            }
        }

        @JvmStatic
        fun deleteRecursively(file: File): Boolean {
            val subFiles: Array<File>? = file.listFiles()
            if (subFiles != null) {
                for (subFile in subFiles) {
                    deleteRecursively(subFile)
                }
            }
            return file.delete()
        }

        @JvmStatic
        fun <T> toList(arrayOrNull: Array<T>?): List<T> {
            return if (arrayOrNull == null) Collections.emptyList() else arrayOrNull.asList()
        }
    }
}
