/*
 * Rewrites a glTF file in place: it reads the model, adds a scene copy and makes it the default,
 * and resizes the binary buffer. It then streams buffer data and processed meshes into sourceFile,
 * and hands tempFile, sourceFile and the model to copyStreamCoroutine on the IO dispatcher.
 * Finally it renames tempFile over the target.
 */
package app.gltf2

import com.google.android.gms.internal.mlkit_vision_face_bundled.e0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.nf_2
import geometry.FloatMatrix
import java.io.File
import java.io.FileOutputStream
import java.nio.channels.Channels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GltfWriter(
    private val targetFile: File,
    private val tempFile: File,
    private val exporter: nf_2,
    private val sceneIndex: Int?,
    private val sceneBuilder: GltfSceneCopier,
    private val sourceFile: File,
    private val transform: FloatMatrix) {

  suspend fun write(): Int {
    val index = GltfReader(targetFile).use {
      val model = it.readUri(targetFile.name)
      val selectedSceneIndex = sceneIndex ?: model.scene
      val newSceneIndex = sceneBuilder.addSceneCopy(model)
      model.scene = newSceneIndex
      val bufferIndex = GltfSceneCopier.findBinaryBufferIndex(model)
      // The binary buffer ends where the furthest buffer view ends
      val dataLength = model.bufferViews.maxOfOrNull { it.byteOffset + it.byteLength } ?: 0
      // For example, views at (offset 0, length 100) and (offset 100, length 60) give 160, and a
      // model with no buffer views gives 0.
      model.buffers[bufferIndex].byteLength = dataLength

      FileOutputStream(sourceFile).use { stream ->
        e0_2.a(Channels.newInputStream(it.seekToChunk(0)), stream, dataLength)
        mf_2.e(
            model.scenes[newSceneIndex].nodes,
            model,
            transform,
            MeshCropCoroutine(
                model,
                sceneBuilder,
                it,
                exporter,
                stream,
            ),
        )
      }

      exporter.c(model, newSceneIndex)
      model.materials.forEach { material -> material.doubleSided = true }

      withContext(Dispatchers.IO) {
        copyStreamCoroutine(tempFile, sourceFile, model)
      }

      // This is the value of the use block, so it is returned only after the reader is closed and
      // the rename below has succeeded.
      newSceneIndex
    }

    // The rename runs only after the reader on targetFile is closed; if it fails, error throws
    // IllegalStateException and no index is returned.
    if (!tempFile.renameTo(targetFile)) {
      error("Failed to move ${tempFile.absolutePath} to ${targetFile.absolutePath}")
    }

    return index
  }
}
