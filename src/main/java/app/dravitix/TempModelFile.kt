package app.dravitix

import app.gltf2.GltfReader
import app.gltf2.GltfSceneCopier
import app.undo.UndoManager
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.util.MutexFileRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import mesh.ModelFileSource
import java.io.File

/**
 * The copy of the model that a mesh-tools session edits. The members below expect the caller to
 * hold the lock ([runExclusive]).
 */
class TempModelFile(mutex: Mutex, origModelFolder: File, val file: File) :
    MutexFileRunner(mutex, origModelFolder, file) {

    /**
     * This is only the file name without its folder, so readUri resolves it through the uriLoader.
     */
    val tempModelName: String = file.name

    /** The same file under the same lock, for storing and restoring its scenes. */
    val lockedFile = ModelFileSource(mutex, file)

    private suspend fun <R> useModel(undo: UndoManager, created: Boolean, block: suspend (GltfModel, GltfReader) -> R): R =
        ModelUseBlock(this, created, undo, block)(folderScanner)

    /** Applies [operation] to the current scene, changing the undo manager's selection. */
    suspend fun applyOperation(operation: NodeCollection, undo: UndoManager, created: Boolean) =
        useModel(undo, created) { model, reader -> SceneCoroutine.applyStep(model, reader, undo, operation) }

    /** Applies [steps] to the current scene in one pass. */
    suspend fun applySteps(steps: List<NodeCollection>, undo: UndoManager, created: Boolean) =
        useModel(undo, created) { model, reader -> SceneCoroutine.applySteps(model, reader, undo, steps) }

    /** Undoes [operation]: the vertices it deleted are selected again. */
    fun revertOperation(operation: DeleteOperation, meshData: MeshData) {
        meshData.deletedNodes.removeAll(operation.nodes)
        meshData.selectedNodes.addAll(operation.nodes)
    }

    /** Writes the current scene less what [steps] delete as a new scene, the new default; returns its index. */
    suspend fun commitToScene(steps: List<NodeCollection>): Int =
        GltfSceneCopier().writeFileWithTemp(file, null, DraviTixSteps(steps))

    /** The scenes other than the first and the current one, and the current scene's index once they are removed. */
    suspend fun deletedScenes(undo: UndoManager, created: Boolean): Pair<List<Int>, Int> =
        useModel(undo, created) { model, _ -> SceneIdCollector.otherScenes(model) }

    /** The current scene, and the scene before it. */
    suspend fun lastDeletedScene(undo: UndoManager, created: Boolean): Pair<Int, Int> =
        useModel(undo, created) { model, _ -> SceneIdCollector.previousScene(model) }

    companion object {
        /** Copies [modelFile] into [tempFolder]; other files the model names still come from its own folder. */
        suspend fun create(modelFile: File, tempFolder: File): TempModelFile = withContext(Dispatchers.IO) {
            val copy = File.createTempFile("meshtools", ".glb", tempFolder)
            modelFile.copyTo(copy, overwrite = true)
            TempModelFile(Mutex(), modelFile.parentFile!!, copy)
        }
    }
}
