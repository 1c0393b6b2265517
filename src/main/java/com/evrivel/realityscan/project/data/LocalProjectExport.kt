package com.evrivel.realityscan.project.data

import app.undo.GltfSceneCleaner
import com.evrivel.realityscan.gltf.GltfModel
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import loader.GltfLoader
import java.io.File

// LocalProject.exportModel, kept apart from LocalProject until the glTF loader and scene cleaner it
// uses are in the build.

suspend fun LocalProject.exportModel(target: File) {
    // Throws IllegalArgumentException before the lock is taken.
    require(modelFile.exists()) { "Model file doesn't exist" }

    fileMutex.withLock {
        val cleanedFile = File(modelFile.parentFile, "cleaned.glb")
        try {
            val model: GltfModel = GltfLoader(modelFile).use { it.load(modelFile.name) }
            mf_2.a(model, modelFile.parentFile)

            // Only the active scene is kept in the export
            val removedScenes = if (model.scenes.size >= 2) {
                // Every scene index except the active one is removed. With fewer than two
                // scenes nothing is removed.
                model.scenes.indices.filter { it != model.scene }
            } else {
                emptyList()
            }

            GltfSceneCleaner(tempDir).clean(modelFile, cleanedFile, removedScenes, 0)
            e4_2.e(modelDir, { target }, true, { cleanedFile })
        } finally {
            // NonCancellable lets this cleanup run even when the export was cancelled, where a
            // plain withContext would throw at once.
            withContext(NonCancellable + Dispatchers.IO) {
                cleanedFile.delete()
            }
        }
    }
}
