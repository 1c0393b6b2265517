/*
 * Keeps a local project and a remote project API in step. The constructor registers listeners on
 * both, and start opens a coroutine scope and connects. A successful SessionReady result adopts
 * the server's project ID and triggers flush, and stop cancels the scope and releases the API.
 * Progress events at zero record upload and align IDs in two sets, and matching results drop them,
 * so flush skips captures whose requests are still in flight and runs again once a set empties.
 * detach removes the listeners and clears both sets.
 */
package com.evrivel.realityscan.project.data

import android.util.Log
import app.capture2.ActionResult as ApiActionResult
import app.capture2.ProgressUpdate as ApiActionProgress
import app.capture2.ProjectApi
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.ApiException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.toSnapshotData
import java.io.File
import java.util.concurrent.CancellationException

class ProjectSync(val project: LocalProject,
                  val api: ProjectApi,
                  val callback: ((Any?) -> Any?)?) {

  /**
   * Non-null exactly while the sync runs; coroutines launched from callbacks through scope?.launch
   * are not started when it is null.
   */
  private var scope: CoroutineScope? = null
  /**
   * Captures handed over for the next RemoveCapture result, which reads and clears it once,
   * whether or not it succeeded.
   */
  var pendingCaptures: ArrayList<Capture>? = null

  /**
   * IDs whose upload reported progress 0 and has no result yet.
   */
  private val uploadingIds = mutableSetOf<String>()
  /**
   * The same bookkeeping for Aligning requests.
   */
  private val alignIds = mutableSetOf<String>()

  init {
    project.addListener(this::onLocalProjectChange)
    api.addProgressListener(this::onApiProgress)
    api.addResultListener(this::onApiResult)
  }

  /**
   * Does not cancel the scope or release the API; stop does that.
   */
  fun detach() {
    project.removeListener(this::onLocalProjectChange)
    api.removeProgressListener(this::onApiProgress)
    api.removeResultListener(this::onApiResult)
    uploadingIds.clear()
    alignIds.clear()
  }

  val isRunning get() = scope != null

  /**
   * A scope is created and the API connected only when the API is not yet ready; otherwise this
   * call leaves isRunning false.
   */
  fun start() {
    if (isRunning) return

    if (!api.isReady) {
      scope?.cancel()
      scope = CoroutineScope(SupervisorJob() + CoroutineName("ProjectSync"))
      api.connect()
    }
  }

  /**
   * Does nothing when stopped; cancelling the scope also cancels any flush or file check still
   * running in it.
   */
  fun stop() {
    if (!isRunning) return
    scope?.cancel()
    scope = null
    api.release()
  }

  /**
   * Forwards local changes at once only while running with a ready API; otherwise they wait for
   * the flush after SessionReady.
   */
  private fun onLocalProjectChange(localProject: LocalProject, change: LocalProjectAction) {
    if (change is CaptureAdded) {
      val capture = change.capture
      // A new unsynced capture is sent right away, and the removal check below is skipped.
      if (!capture.capture.synced && isRunning && api.isReady) {
        api.setCaptureState(
          capture.capture.id,
          capture.toSnapshotData(),
          capture.capture.allowMlUsage == true
        )
        return
      }
    }

    if (change is CapturesRemoved &&
      isRunning &&
      api.isReady
    ) {
      // Only unsynced removed captures are sent, as a map from capture ID to snapshot.
      val deleted = change.captures.filter { !it.capture.synced }
      if (deleted.isNotEmpty()) {
        api.updateSettings(
          deleted.associateBy({ it.capture.id }, { it.toSnapshotData() })
        )
      }
    }
  }

  private fun onApiProgress(update: ApiActionProgress) {
    val progress = update.progress
    val id = update.id
    when (update.action) {
      ApiAction.UploadingCapture -> {
        // Progress 0 marks the start of a request; later progress values leave the sets unchanged.
        if (progress == 0f && id != null) {
          uploadingIds.add(id)
        }
      }
      ApiAction.Aligning -> {
        if (progress == 0f && id != null) {
          alignIds.add(id)
        }
      }
      // At the start of a removal, a coroutine checks which files the server still has.
      ApiAction.RemoveCapture -> {
        if (progress == 0f) {
          scope?.launch {
            syncRemoteFiles()
          }
        }
      }
      else -> {}
    }
  }

  private fun onApiResult(result: ApiActionResult) {
    val action = result.action
    val exception = result.exception
    val success = result.success
    val id = result.id
    when (action) {
      ApiAction.SessionReady -> {
        if (!success) {
          // A failed session start cancels every job in the scope, with the API exception as
          // cause. The scope itself stays usable, so the sync goes on once the session is back.
          scope?.coroutineContext?.cancelChildren(CancellationException("Session is not ready").also {
            it.initCause(exception)
          })
        } else {
          // An unsynced project takes the session's ID before the full flush of capture states.
          if (!project.synced && id != null) {
            Log.i(
              "ProjectSync",
              "Replacing local project ID ${project.id} with API-provided $id"
            )
            project.setId(id, true)
          }
          scope?.launch {
            flush(true, false)
          }
        }
      }
      ApiAction.UploadingCapture -> {
        if (id != null) {
          // A capture is marked synced on success only, but its ID leaves the set either way.
          // remove is true only for a tracked ID, so with {a, b} pending, a's result leaves {b}
          // and no flush, and b's result empties the set and flushes capture states.
          if (success) {
            project.getCapture(id)?.let { project.setCapturesSynced(listOf(it), true) }
          }

          // flush again once no uploads are pending
          if (uploadingIds.remove(id) &&
            uploadingIds.isEmpty() &&
            isRunning
          ) {
            scope?.launch {
              flush(true, false)
            }
          }
        }
      }
      ApiAction.Aligning -> {
        if (id != null) {
          // Same pattern as uploads, but the follow-up flush sends only deleted captures.
          if (success) {
            project.getCapture(id)?.let { project.setCapturesSynced(listOf(it), true) }
          }

          // flush again once no requests of this kind are pending
          if (alignIds.remove(id) && alignIds.isEmpty() && isRunning) {
            scope?.launch {
              flush(false, true)
            }
          }
        }
      }
      ApiAction.RemoveCapture -> {
        // Read and cleared before the branch, so a later result never sees these captures.
        val captures = pendingCaptures
        pendingCaptures = null

        if (success) {
          scope?.launch(Dispatchers.IO) {
            project.refreshAfterSettingsUpdate(captures)
          }
        } else if (exception is ApiException &&
          captures != null
        ) {
          // A failure carrying an ApiException marks the captures as align-attempted.
          project.setCapturesAlignAttempted(captures, true)
        }
      }
      else -> {}
    }
  }

  /**
   * Compares synced captures with the server's file list. A synced capture missing its image, its
   * XMP or its existing mask is marked unsynced and not align-attempted, so a later flush resends
   * it.
   */
  private suspend fun syncRemoteFiles() {
    val settings = try {
      api.getSettings()
    } catch (err: ApiException) {
      Log.e(
        "ProjectSync",
        "Can't get remote files for project ${project.id}",
        err
      )
      return
    }

    // Only base names are compared: a remote "dir/img1.jpg" becomes "img1.jpg".
    val fileNames = settings.map { File(it.name).name }.toSet()

    val needsSync = project.getCaptureList()
      .filter {
        it.capture.synced
      }.filter {
        // check if image and xmp are on the server
        !fileNames.contains(it.imageFile.name) ||
          !fileNames.contains(it.xmpFile.name) ||

          // check if mask is on the server
          it.maskFile?.let { !fileNames.contains(it.name) } ?: false
      }

    if (needsSync.isNotEmpty()) {
      project.setCapturesSynced(needsSync, false)
      project.setCapturesAlignAttempted(needsSync, false)
    }

    // With align.rcalign on the server nothing more is done. Otherwise, if there are captures, all
    // lose their align-attempted mark and the local alignment files are deleted and reread.
    if (fileNames.contains(File("align.rcalign").getName())) return
    if (!project.hasCaptures()) return

    val captures = project.getCaptureList()
    project.setCapturesAlignAttempted(captures, false)

    withContext(Dispatchers.IO) {
      project.clearAlignment()
    }
    withContext(Dispatchers.IO) {
      project.refresh()
    }
    project.refreshLocalState()
  }

  /**
   * Sends the current states of active and deleted captures; captures with an empty ID are
   * skipped.
   */
  suspend fun flush(
    syncCaptures: Boolean,
    syncAlign: Boolean
  ) {
    // With both flags false there is nothing to send.
    if (!(syncCaptures || syncAlign)) return

    // groupBy has no entry for a group without members, hence the null checks below.
    val capturesByDeleted = project.getCaptureList()
      .asSequence()
      .filter { it.capture.id.isNotEmpty() }
      .groupBy { it.capture.deleted }
    val deleted = capturesByDeleted[true]
    val active = capturesByDeleted[false]

    if (syncCaptures && active != null) {
      // schedule updates for IDs that aren't currently uploading
      active.filter {
        // With "a" uploading, capture "a" is skipped here and left to the flush that runs once
        // uploads finish.
        !uploadingIds.contains(it.capture.id)
      }.forEach {
        api.setCaptureState(
          it.capture.id,
          it.toSnapshotData(),
          it.capture.allowMlUsage == true
        )
      }
    }

    if (syncAlign && deleted != null) {
      // send deleted captures whose requests aren't already pending
      deleted.filter {
        // Deleted captures go out in one updateSettings call, and none goes out when every one is
        // pending.
        !alignIds.contains(it.capture.id)
      }.takeIf { it.isNotEmpty() }?.let { list ->
        api.updateSettings(list.associateBy({ it.capture.id }, { it.toSnapshotData() }))
      }
    }
  }

}

/** Clears what the last alignment left: cameras, point cloud and automatic box. */
internal fun LocalProject.clearAlignment() {
  sfmFile.delete()
  pointCloudFile.delete()
  autoBoxFile.delete()
  resetCache()
}

/** Drops what was read from the project's files, so it is read again. */
internal fun LocalProject.refresh() = resetCache()

/** Tells the listeners that the captures' states may have changed. */
internal suspend fun LocalProject.refreshLocalState() = notifyListeners(CapturesChanged(getCaptureList()))

/** After the service took the removal of captures: they are aligned again with the rest. */
internal fun LocalProject.refreshAfterSettingsUpdate(captures: List<Capture>?) {
  // The cache is reset first; a null list only resets the cache.
  resetCache()
  if (captures != null) setCapturesAlignAttempted(captures, false)
}
