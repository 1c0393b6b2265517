package app.undo

import android.util.Log
import app.dravitix.DeleteOperation
import app.dravitix.MeshData
import app.dravitix.NodeCollection
import app.dravitix.SaveOperation
import app.dravitix.SelectionStep
import app.dravitix.StepRecorder
import app.dravitix.TempModelFile
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import com.evrivel.realityscan.util.MutexFileRunner
import mesh.ModelFileSource
import java.io.File

/**
 * Facilitates the undo functionality for the MeshTools plugin.
 *
 * @param modelFile Locked file of the model that is being edited.
 * @param tempFolder Folder used for the temporary model file.
 */
class UndoManager(val modelFile: ModelFileSource, val tempFolder: File) {
  /** The recorded steps, the last one first to be undone. */
  val undoStack = ArrayDeque<NodeCollection>()

  /** The steps taken back by [undo], the last one first to be redone. */
  val redoStack = ArrayDeque<NodeCollection>()

  val meshData = MeshData()

  /** Applies steps to the vertices of the temporary model into [meshData]. */
  val recorder = StepRecorder(meshData)

  /** The default scene of the temporary model when the session read it first. */
  var sceneCount : Int = 0

  var tempModelLockedFile : ModelFileSource? = null

  var tempModelFile : TempModelFile? = null

  /** Called with the runner and the name of the model to show after a save, its undo and the commit. */
  var sessionSaver : (suspend (MutexFileRunner, String) -> Unit)? = null

  /** Called with the selection after it changed. */
  var listener : (suspend (MeshData) -> Unit)? = null

  var nextSessionId : Int = 0

  /**
   * Record a new operation and start a new session if necessary.
   * @param operation Mesh operation to record.
   */
  public suspend fun recordOperation(operation: NodeCollection) {
    val data: MeshData = meshData
    // A new step drops the steps left to redo; a redone step leaves the others.
    if (redoStack.lastOrNull() === operation) redoStack.removeLast() else redoStack.clear()

    when (operation) {
      is SelectionStep, is DeleteOperation -> {
        executeInSession { tempModel, created ->
          tempModel.applyOperation(operation, this, created)
        }
      }
      is SaveOperation -> {
        // commits to scene every step since the last save, the deletions before a new selection too
        val sceneId = executeInSession { tempModel, _ -> tempModel.commitToScene(undoStack.takeLastWhile { it !is SaveOperation }) }
        tempModelLockedFile?.runWithFile { file ->
          file.storeScene(sceneId, tempFolder)
        }
        // clears selected and deleted nodes
        data.selectedNodes.clear()
        data.deletedNodes.clear()
      }
    }

    undoStack.addLast(operation)
    listener?.invoke(data)

    // The saver runs only after the history and the listener have been updated.
    if (operation is SaveOperation) {
      val session = tempModelFile
      if (session != null) {
        sessionSaver?.invoke(session, session.tempModelName)
      }
    }
  }

  /**
   * Perform again the step last undone.
   * @return false if there was nothing to redo, true otherwise.
   */
  public suspend fun redo() : Boolean {
    val step = redoStack.lastOrNull() ?: return false
    recordOperation(step)
    return true
  }

  /**
   * Clear the operation history and release the temporary model file.
   */
  public suspend fun clear() {
    undoStack.clear()
    redoStack.clear()
    val data : MeshData = meshData
    data.selectedNodes.clear()
    data.deletedNodes.clear()
    nextSessionId = 0

    // The handle is kept before the fields are reset, so the next executeInSession creates a fresh
    // temporary model while this one is deleted.
    val lockedFile = tempModelLockedFile

    tempModelLockedFile = null
    tempModelFile = null

    if (lockedFile != null) {
      lockedFile.runWithFile { file -> file.delete() }
    }
  }

  /**
   * Get the steps following the last save operation, starting at the last step
   * that sets the selection if that one comes later.
   */
  public fun getSteps() : List<NodeCollection> {
    val steps = undoStack
    if (steps.isEmpty()) return emptyList()

    // With no save or SET step in the history, index falls back to 0.
    val index = steps.indexOfLast {
      it is SaveOperation || (it is SelectionStep && it.operation == SelectionOperation.SET)
    }.takeIf { it != -1 } ?: 0

    // Starts after the last save, or at the last SET selection when that comes later; with
    // neither, the whole history is kept. For [Sel, Save, Del, SetSel, Del] the result is [SetSel,
    // Del]; for [Sel, Save, Del] it is [Del].
    return steps.subList(if (steps[index] is SaveOperation) index + 1 else index, steps.size)
  }

  /**
   * Whether the history contains a save operation.
   */
  public fun canUndo() : Boolean {
    return undoStack.any { it is SaveOperation }
  }

  /**
   * End the current session and hand the model to the session saver if the history contained a save operation.
   * @param force when set, neither the mesh data listener nor the session saver is called
   */
  public suspend fun commit(force: Boolean) {
    val data = meshData
    val hasChanges = !data.isEmpty()
    // Both flags must be read before clear(), which empties the history and the node sets.
    val hasPendingSave: Boolean = canUndo()

    clear()

    // The listener gets the same MeshData instance, so it sees the sets already emptied by
    // clear().
    if (!force && hasChanges) {
      listener?.invoke(data)
    }

    // force skips both the listener and the saver; without a recorded save the saver is not called
    // either.
    if (force || !hasPendingSave) return
    val saver = sessionSaver ?: return
    val lockedFile = modelFile
    saver(lockedFile.model, lockedFile.path)
  }

  /**
   * End the session; if the history contained a save operation, the temporary model, pruned to its
   * first and its current scene, replaces the model file first.
   */
  suspend fun save() {
    if (canUndo()) {
      executeInSession { tempModel, created ->
        val (scenes, sceneId) = tempModel.deletedScenes(this, created)
        processFile(tempModel.file, scenes, sceneId)
      }
    }
    commit(false)
  }

  /**
   * The mesh-tools commit: removes [scenesToRemove] from [fileToProcess] in place, [defaultScene]
   * becoming its default scene, then moves it over the model file while holding the model's lock.
   */
  suspend fun processFile(fileToProcess: File, scenesToRemove: List<Int>, defaultScene: Int) {
    // The input and output are the same file, so the scene is filtered in place before
    // modelFile uses it.
    GltfSceneCleaner(tempFolder).filterScenes(fileToProcess, fileToProcess, scenesToRemove, defaultScene)
    modelFile.runWithFile { file ->
      if (!fileToProcess.renameTo(file)) {
        error("Failed to move ${fileToProcess.absolutePath} to ${file.absolutePath}")
      }
    }
  }

  /**
   * End the current session, restoring the scenes of the temporary model file if the history contained a save operation.
   * @return A boolean indicating whether the history contained a save operation.
   */
  suspend fun tryUndo(): Boolean {
    val data: MeshData = meshData
    val hasChanges = !data.isEmpty()
    val hasPendingSave: Boolean = canUndo()

    // Scenes are restored before clear(), because clear() drops the temporary locked file that the
    // restore writes into.
    if (hasPendingSave) {
      val lockedFile = tempModelLockedFile
      if (lockedFile != null) {
        val (scenes, sceneId) = executeInSession { tempModel, created -> tempModel.deletedScenes(this, created) }
        lockedFile.runWithFile { file -> file.restoreScenes(scenes, sceneId, tempFolder) }
      }
    }
    clear()
    if (hasChanges) {
      listener?.invoke(data)
    }
    return hasPendingSave
  }

  /**
   * Perform an undo operation.
   * @return false if there was nothing to undo, true otherwise.
   */
  public suspend fun undo() : Boolean {
    val steps = undoStack
    val data: MeshData = meshData

    if (steps.isEmpty()) return false

    val step : NodeCollection = steps.removeLast()
    redoStack.addLast(step)
    var reverted = false
    var shouldCommit = true

    if (step is SaveOperation) {
      val (sceneId, sceneCount) = executeInSession { tempModel, created -> tempModel.lastDeletedScene(this, created) }
      // clear() resets nextSessionId to 0, so a scene is restored only when its id is above that
      // value; otherwise only an error is logged.
      if (sceneId > nextSessionId) {
        tempModelLockedFile?.runWithFile { file ->
          file.restoreScene(sceneId, sceneCount, tempFolder)
        }
      } else {
        Log.e("MeshToolsManager", "Cannot undo delete step as there are no more scenes to restore")
      }
    } else if (step is DeleteOperation) {
      executeInSession { tempModel, _ -> tempModel.revertOperation(step, meshData) }
      // Only a delete is reverted directly; other steps are undone by replaying the remaining
      // steps.
      reverted = true
    }

    if (!reverted) {
      val last = steps.lastOrNull()
      // The selection is rebuilt from getSteps() whenever the undone step or the new last step
      // touches selection or deletion.
      if (step is SelectionStep || last is SelectionStep || last is DeleteOperation) {
        // rebuild the selection from the remaining steps
        data.selectedNodes.clear()
        data.deletedNodes.clear()

        val remaining = getSteps()
        if (remaining.isNotEmpty()) {
          remaining.toString()
          executeInSession { tempModel, created ->
            tempModel.applySteps(remaining, this, created)
          }
        }
      } else {
        // No selection state changed, so the listener is not notified.
        shouldCommit = false
      }
    }

    steps.toString()

    if (step is SaveOperation) {
      val session = tempModelFile
      if (session != null) {
        sessionSaver?.invoke(session, session.tempModelName)
      }
    }

    if (shouldCommit) {
      listener?.invoke(data)
    }
    return true
  }

  /**
   * Executes a provided operation in the current editing session.
   * @param action A method that receives the temporary model and whether it was created for this call.
   */
  suspend fun <T> executeInSession(action: suspend (TempModelFile, Boolean) -> T): T {
    var created = false

    // Create temp file if it doesn't exist yet.
    val tempModel = tempModelFile
      ?: modelFile.runWithFile { file ->
        created = true
        // created is true only on this path, when the temporary model is made from the locked
        // model file.
        TempModelFile.create(file, tempFolder).also { tempModelLockedFile = it.lockedFile }
      }

    return tempModel.runExclusive {
      // Cached so later calls reuse this temporary model instead of creating another one.
      tempModelFile = tempModel
      action(tempModel, created)
    }
  }
}
