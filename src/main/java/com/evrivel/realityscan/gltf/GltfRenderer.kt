/*
 * Draws a glTF model loaded through a GltfReader, using one of three shader programs that share
 * gltf.vert but differ in fragment shader. load() builds all scene nodes and textures first, then
 * swaps them in for the previous model's, so the old model stays drawable until that build
 * returns. draw() does nothing until load() has set model. uploadMatCap() and updateSelection()
 * only change state on gltfProgram and its textures, which the next draw picks up.
 */
package com.evrivel.realityscan.gltf

import android.graphics.Bitmap
import app.collect.vector3
import app.gltf.GltfModelLoader
import app.gltf2.GltfReader
import app.gltf2.GltfSceneNodes
import app.ui.SizeOrBitmapCoroutine
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.GlTexture
import com.evrivel.realityscan.glutil.GpuBuffer
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader2
import com.evrivel.realityscan.glutil.Texture.Target
import com.evrivel.realityscan.glutil.Texture.WrapMode
import geometry.Vector
import java.io.Closeable
import java.io.IOException
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders a glTF model. Owns the shader programs and textures. releaseResources() frees only per-model data, while
 * close() frees everything.
 */
class GltfRenderer @Throws(IOException::class) constructor(render: RenderContext) : Closeable 
{
    // Null before the first load and after releaseResources(); draw checks it on every call.
    var model: GltfModel?
    val sceneCache: MutableMap<Int, GltfSceneNodes> = LinkedHashMap<Int, GltfSceneNodes>()
    val textureCache: MutableMap<Int, GpuBuffer> = LinkedHashMap<Int, GpuBuffer>()
    // Entries may be null; release skips them with a safe call.
    val textureList: MutableList<GlTexture?> = mutableListOf<GlTexture?>()
    val gltfProgram: Shader2
    val depthProgram: Shader2
    val normalProgram: Shader2
    var matCapTexture: GlTexture?
    val selectionTexture: GlTexture
    val lightPosition: Vector

    init {
        model = null
        val program = Shader2.createProgramSource(render, "shaders/gltf.vert", "shaders/gltf.frag", null)
        program.setVector3("u_LightColor", floatArrayOf(1.0f, 1.0f, 1.0f))
        program.setBoolean("u_UseNormalMap", false)
        program.setTexture("u_NormalMap", null)
        program.setBoolean("u_UseMatCap", false)
        program.setBoolean("u_UseSelection", false)
        gltfProgram = program
        // 16777215 in base 16 is "ffffff", so the depth shader gets DEPTH_MAX defined as the text
        // 0xffffff.
        val depthMaxHex = 16777215.toString(16)
        val depthMax = "0x" + depthMaxHex
        depthProgram = Shader2.createProgramSource(render, "shaders/gltf.vert", "shaders/gltf_depth.frag", mapOf(Pair("DEPTH_MAX", depthMax)))
        normalProgram = Shader2.createProgramSource(render, "shaders/gltf.vert", "shaders/gltf_normal.frag", null)
        matCapTexture = null
        val texture = GlTexture(Target.TEXTURE_2D, WrapMode.CLAMP_TO_EDGE, false)
        selectionTexture = texture
        Vector.pool
        val position = vector3(0.0f, 0.0f, 0.0f)
        lightPosition = position
    }

    // Throws IllegalArgumentException if the reader holds no model.
    suspend fun load(reader: GltfReader) {
         val model = reader.model ?: throw IllegalArgumentException("Model not loaded in GLTF reader")
         val loader = GltfModelLoader(this@GltfRenderer, model, reader)
         // Runs before releaseResources(), so if it throws, the previous model and its GPU data
         // stay in place.
         loader.loadScenesAndMaterials()
         releaseResources()
         textureCache.putAll(loader.cache)
         textureList.addAll(loader.pending)
         sceneCache.putAll(loader.store)
         this@GltfRenderer.model = model
         sceneCache.size
         textureCache.size
         textureList.size
    }

    public override fun close() {
         releaseResources()
         gltfProgram.close()
         depthProgram.close()
         normalProgram.close()
         selectionTexture.close()
         matCapTexture?.close()
         matCapTexture = null
    }

    // Closes every cached scene node set, buffer and texture before clearing each collection, so
    // nothing is dropped while still open.
    fun releaseResources() {
         for (sceneNodes in sceneCache.values) {
             sceneNodes.close()
         }
         sceneCache.clear()
         for (buffer in textureCache.values) {
             buffer.close()
         }
         textureCache.clear()
         for (texture in textureList) {
             texture?.close()
         }
         textureList.clear()
         model = null
    }

    // Draws only the current scene's root nodes, passing null as the parent.
    fun draw(render: RenderContext, camera: Camera2, mode: RenderMode) {
         val model = model
         if (model != null) {
             val scene = model.scene
             // Only MODEL mode sets u_LightPos, and only on gltfProgram.
             if (mode == RenderMode.MODEL) {
                 // Reset every frame because transform writes its result back into lightPosition.
                 lightPosition.set(1.0f, 1.0f, 1.0f)
                 camera.transform(lightPosition, lightPosition)
                 gltfProgram.setVector("u_LightPos", lightPosition)
             }
             val sceneNodes = sceneCache.get(scene)
             if (sceneNodes != null) {
                 for (node in sceneNodes.nodes) {
                     node.draw(render, null, camera, mode)
                 }
             }
         }
    }

    // Closes any previous matcap before uploading; a null bitmap just leaves u_UseMatCap false.
    suspend fun uploadMatCap(bitmap: Bitmap?) {
         matCapTexture?.close()
         matCapTexture = null
         if (bitmap != null) {
             val matCap = GlTexture(Target.TEXTURE_2D, WrapMode.CLAMP_TO_EDGE, false)
             matCap.uploadBitmap(bitmap, 20000000)
             matCapTexture = matCap
         }
         val useMatCap = bitmap != null
         gltfProgram.setBoolean("u_UseMatCap", useMatCap)
    }

    suspend fun updateSelection(selectedPrimitives: Set<Int>?) {
         val p = gltfProgram
         // Null and empty sets both turn selection off and unbind the selection texture.
         if (selectedPrimitives == null || selectedPrimitives.isEmpty()) {
             p.setBoolean("u_UseSelection", false)
             p.setTexture("u_PrimitiveSelection", null as GlTexture?)
             return
         }
         // The bitmap is built on Dispatchers.Default; the !! throws if that step yields no
         // bitmap.
         val bmp = withContext(Dispatchers.Default) {
             SizeOrBitmapCoroutine(selectedPrimitives, null, 1).invokeSuspend(Result.success(Unit)) as Bitmap?
         }!!
         // Reuses the one selectionTexture for every selection, and recycles the bitmap only after
         // upload.
         selectionTexture.uploadBitmap(bmp, 20000000)
         bmp.recycle()
         p.setBoolean("u_UseSelection", true)
         p.setTexture("u_PrimitiveSelection", selectionTexture)
    }

    companion object {
        @JvmField
        val DEFAULT_COLOR: FloatArray = floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
    }

    /**
     * The mode the gltf renderer shall use.
     */
    enum class RenderMode {
        /**
         * Passed through to every node's draw; only MODEL also sets the light here.
         */
        MODEL,
        DEPTH,
        NORMALS
    }
}
