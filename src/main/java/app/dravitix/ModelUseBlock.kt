package app.dravitix

import com.evrivel.realityscan.gltf.GltfModel
import app.gltf2.GltfReader
import app.undo.UndoManager

class ModelUseBlock<R>(
    private val temp: TempModelFile,
    private val restoreScene: Boolean,
    private val undo: UndoManager,
    private val block: suspend (GltfModel, GltfReader) -> R,
) {
    // Loads the temporary model with a fresh reader, runs the block on it and closes the reader afterwards.
    suspend operator fun invoke(uriLoader: (String) -> Any?): R {
        // The reader is closed even if the block throws, so the result must not need the reader
        // later.
        return GltfReader(uriLoader).use { gltfReader ->
            val gltfModel = gltfReader.readUri(temp.tempModelName)
            if (restoreScene) {
                // The scene count is set from the loaded model before the block runs.
                undo.sceneCount = gltfModel.scene
            }
            block(gltfModel, gltfReader)
        }
    }
}
