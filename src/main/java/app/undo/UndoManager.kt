package app.undo

import android.util.Log
import app.camera2.MultiRoleHolder
import app.dravitix.DeleteOperation
import app.dravitix.MeshData
import app.dravitix.NodeCollection
import app.dravitix.SaveOperation
import app.dravitix.SelectionStep
import app.dravitix.TempModelFile
import app.session.SessionConfig
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import com.evrivel.realityscan.util.MutexFileRunner
import java.io.File
import java.io.Serializable

/**
 * Facilitates the undo functionality for the MeshTools plugin.
 *
 * @param modelLockedFile Locked file of the model that is being edited.
 * @param tempFolder Folder used for the temporary model file.
 */
class UndoManager {
  val modelLockedFile : Any
  val tempFolder : Any

  val history : Any

  val meshData : Any

  var tempModelLockedFile : Any? = null

  var tempModelFile : Any? = null

  var sessionSaver : Any? = null

  var onMeshDataChanged : Serializable? = null

  var nextSessionId : Int = 0

  constructor(modelLockedFile: MultiRoleHolder, tempFolder: File) {
    this.modelLockedFile = modelLockedFile
    this.tempFolder = tempFolder
    this.history = ArrayDeque<NodeCollection>()
    this.meshData = MeshData()
  }

  constructor(
    modelLockedFile: String,
    tempFolder: String,
    tempModelLockedFile: String,
    tempModelFile: String,
    sessionSaver: SessionConfig,
    history: String,
    meshData: String,
    onMeshDataChanged: String,
    nextSessionId: Int
  ) {
    this.modelLockedFile = modelLockedFile
    this.tempFolder = tempFolder
    this.tempModelLockedFile = tempModelLockedFile
    this.tempModelFile = tempModelFile
    this.sessionSaver = sessionSaver
    this.history = history
    this.meshData = meshData
    this.onMeshDataChanged = onMeshDataChanged
    this.nextSessionId = nextSessionId
  }

  /**
   * Record a new operation and start a new session if necessary.
   * @param operation Mesh operation to record.
   */
  public suspend fun recordOperation(operation: NodeCollection) {
    val data: MeshData = meshData as MeshData

    when (operation) {
      is SelectionStep, is DeleteOperation -> {
        executeInSession { tempModel, _ ->
          tempModel.applyOperation(operation, meshData as MeshData)
        }
      }
      is SaveOperation -> {
        // commits to scene
        val sceneId = executeInSession { tempModel, _ -> tempModel.commitToScene() }
        (tempModelLockedFile as MultiRoleHolder?)?.runWithFile { file ->
          file.storeScene(sceneId, tempFolder as File)
        }
        // clears selected and deleted nodes
        data.selectedNodes.clear()
        data.deletedNodes.clear()
      }
    }

    (history as ArrayDeque<NodeCollection>).addLast(operation)
    (onMeshDataChanged as (suspend (MeshData) -> Unit)?)?.invoke(data)

    // The saver runs only after the history and the listener have been updated.
    if (operation is SaveOperation) {
      val session = tempModelFile as TempModelFile?
      if (session != null) {
        (sessionSaver as (suspend (MutexFileRunner, String) -> Unit)?)?.invoke(session, session.tempModelName)
      }
    }
  }

  /**
   * Clear the operation history and release the temporary model file.
   */
  public suspend fun clear() {
    (history as ArrayDeque<NodeCollection>).clear()
    val data : MeshData = meshData as MeshData
    data.selectedNodes.clear()
    data.deletedNodes.clear()
    nextSessionId = 0

    // The handle is kept before the fields are reset, so the next executeInSession creates a fresh
    // temporary model while this one is deleted.
    val lockedFile = tempModelLockedFile as MultiRoleHolder?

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
    val steps = history as ArrayDeque<NodeCollection>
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
    return (history as ArrayDeque<NodeCollection>).any { it is SaveOperation }
  }

  /**
   * End the current session and hand the model to the session saver if the history contained a save operation.
   * @param force when set, neither the mesh data listener nor the session saver is called
   */
  public suspend fun commit(force: Boolean) {
    val data = meshData as MeshData
    val hasChanges = !data.isEmpty()
    // Both flags must be read before clear(), which empties the history and the node sets.
    val hasPendingSave: Boolean = canUndo()

    clear()

    // The listener gets the same MeshData instance, so it sees the sets already emptied by
    // clear().
    if (!force && hasChanges) {
      (onMeshDataChanged as (suspend (MeshData) -> Unit)?)?.invoke(data)
    }

    // force skips both the listener and the saver; without a recorded save the saver is not called
    // either.
    if (force || !hasPendingSave) return
    val saver = (sessionSaver as (suspend (MutexFileRunner, String) -> Unit)?) ?: return
    val lockedFile = modelLockedFile as MultiRoleHolder
    saver(lockedFile.model, lockedFile.path)
  }

  /**
   * End the current session, restoring the scenes of the temporary model file if the history contained a save operation.
   * @return A boolean indicating whether the history contained a save operation.
   */
  suspend fun tryUndo(): Boolean {
    val data: MeshData = meshData as MeshData
    val hasChanges = !data.isEmpty()
    val hasPendingSave: Boolean = canUndo()

    // Scenes are restored before clear(), because clear() drops the temporary locked file that the
    // restore writes into.
    if (hasPendingSave) {
      val lockedFile = tempModelLockedFile as MultiRoleHolder?
      if (lockedFile != null) {
        val (scenes, sceneId) = executeInSession { tempModel, _ -> tempModel.deletedScenes() }
        lockedFile.runWithFile { file -> file.restoreScenes(scenes, sceneId, tempFolder as File) }
      }
    }
    clear()
    if (hasChanges) {
      (onMeshDataChanged as (suspend (MeshData) -> Unit)?)?.invoke(data)
    }
    return hasPendingSave
  }

  /**
   * Perform an undo operation.
   * @return false if there was nothing to undo, true otherwise.
   */
  public suspend fun undo() : Boolean {
    val steps = history as ArrayDeque<NodeCollection>
    val data: MeshData = meshData as MeshData

    if (steps.isEmpty()) return false

    val step : NodeCollection = steps.removeLast()
    var reverted = false
    var shouldCommit = true

    if (step is SaveOperation) {
      val (sceneId, sceneCount) = executeInSession { tempModel, _ -> tempModel.lastDeletedScene() }
      // clear() resets nextSessionId to 0, so a scene is restored only when its id is above that
      // value; otherwise only an error is logged.
      if (sceneId > nextSessionId) {
        (tempModelLockedFile as MultiRoleHolder?)?.runWithFile { file ->
          file.restoreScene(sceneId, sceneCount, tempFolder as File)
        }
      } else {
        Log.e("MeshToolsManager", "Cannot undo delete step as there are no more scenes to restore")
      }
    } else if (step is DeleteOperation) {
      executeInSession { tempModel, _ -> tempModel.revertOperation(step, meshData as MeshData) }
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
          executeInSession { tempModel, _ ->
            remaining.forEach { tempModel.applyOperation(it, meshData as MeshData) }
          }
        }
      } else {
        // No selection state changed, so the listener is not notified.
        shouldCommit = false
      }
    }

    steps.toString()

    if (step is SaveOperation) {
      val session = tempModelFile as TempModelFile?
      if (session != null) {
        (sessionSaver as (suspend (MutexFileRunner, String) -> Unit)?)?.invoke(session, session.tempModelName)
      }
    }

    if (shouldCommit) {
      (onMeshDataChanged as (suspend (MeshData) -> Unit)?)?.invoke(data)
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
    val tempModel = tempModelFile as TempModelFile?
      ?: (modelLockedFile as MultiRoleHolder).runWithFile { file ->
        created = true
        // created is true only on this path, when the temporary model is made from the locked
        // model file.
        TempModelFile.create(file, tempFolder as File).also { tempModelLockedFile = it.lockedFile }
      }

    return tempModel.runExclusive {
      // Cached so later calls reuse this temporary model instead of creating another one.
      tempModelFile = tempModel
      action(tempModel, created)
    }
  }
}
