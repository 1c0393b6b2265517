/*
 * Keeps a LocalProject's derived capture state current: whether any capture has a mask, how many
 * captures are live, and the camera data from the sfm file. Camera changes are reported to
 * listeners.
 */
package com.evrivel.realityscan.project.data

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

internal suspend fun LocalProject.updateAnyWithMask() {
    // This is computed under the mutex. When a capture's withMask is null, the code checks for
    // <id>.mask.png in the project directory instead.
    anyWithMask = mutexHolder.mutex.withLock {
        projectData.captures.values.any { captures ->
            captures.withMask ?: File(directory, "${captures.id}.mask.png").exists()
        }
    }
    withContext(Dispatchers.IO) { refreshCaptureState() }
    withContext(Dispatchers.IO) { runSfmCameraUpdate() }
}

internal suspend fun LocalProject.moveCameras(cameras: File) {
    // Align statuses are recorded before the camera file is replaced. Afterwards, only captures
    // whose status changed are sent in CapturesChanged.
    val oldStatus = getCaptureList().associate { it.capture.id to it.alignStatus }
    if (!cameras.renameTo(sfmFile)) {
        error("Failed to move Cameras $cameras to $sfmFile")
    }
    extras = null
    val map = withContext(Dispatchers.IO) { runSfmCameraUpdate() }
    notifyListeners(CameraMapEvent(map))

    val captures = getCaptureList()
    val unaligned = captures.filter { oldStatus[it.capture.id] != it.alignStatus }
    if (unaligned.isNotEmpty()) {
        notifyListeners(CapturesChanged(unaligned))
    }
}

/** Counts the captures that aren't deleted again, as the project's constructor does. */
internal suspend fun LocalProject.refreshCaptureState() = mutexHolder.semaphore.withPermit {
    captureCount.set(projectData.captures.count { (_, capture) -> !capture.deleted })
}
