/*
 * Manages a local project's files. It deletes capture files and marks their records, replaces the
 * model directory with one that holds model.glb, and creates temp files named after a list of
 * ApiFile targets.
 */
package com.evrivel.realityscan.project.data

import android.util.Log
import app.capture2.ApiFile
import java.io.File

/**
 * Only the captures that filterOwnCaptures returns are touched. Each file that exists is deleted
 * on its own, and a failed delete is only logged, so the loop goes on and the record is still
 * marked. The mask and raw files may be absent. Listeners get one CapturesRemoved event for the
 * whole batch, and then changes are flushed.
 */
internal fun LocalProject.deleteCaptures(captureIds: List<Capture>) {
    val filesToDelete = filterOwnCaptures("delete", captureIds)
    // builds the id list; the result is not used
    filesToDelete.map { it.capture.id }.toString()
    for (entry in filesToDelete) {
        if (entry.imageFile.exists()) {
            val deleted = entry.imageFile.delete()
            if (!deleted) {
                Log.w("LocalProject", "Failed to delete ${entry.imageFile}")
            }
        }
        if (entry.thumbnailFile.exists()) {
            val deleted = entry.thumbnailFile.delete()
            if (!deleted) {
                Log.w("LocalProject", "Failed to delete ${entry.thumbnailFile}")
            }
        }
        if (entry.xmpFile.exists()) {
            val deleted = entry.xmpFile.delete()
            if (!deleted) {
                Log.w("LocalProject", "Failed to delete ${entry.xmpFile}")
            }
        }
        if (entry.maskFile?.exists() == true) {
            val deleted = entry.maskFile!!.delete()
            if (!deleted) {
                Log.w("LocalProject", "Failed to delete ${entry.maskFile}")
            }
        }
        if (entry.rawFile?.exists() == true) {
            val deleted = entry.rawFile!!.delete()
            if (!deleted) {
                Log.w("LocalProject", "Failed to delete ${entry.rawFile}")
            }
        }

        // Ids with no record in projectData are skipped, so captureCount only goes down for ids
        // that have a record.
        val photoInfo = projectData.captures[entry.capture.id]
        if (photoInfo != null) {
            photoInfo.deleted = true
            photoInfo.synced = !photoInfo.synced
            captureCount.decrementAndGet()
        }
    }
    // This can only clear the flag, never set it. The flag stays true only if it was true and
    // hasCaptures() still returns true.
    anyWithMask = anyWithMask && hasCaptures()
    notifyListeners(CapturesRemoved(filesToDelete))
    flushChanges()
}

/**
 * The destination is removed first, even when directory is null. Any failed delete or rename
 * throws IllegalStateException through error(), and a tree with no .glb file throws
 * IllegalArgumentException.
 */
internal fun moveModelDirectory(destination: File, directory: File?) {
    if (destination.exists()) {
        if (!destination.deleteRecursively()) {
            error("Failed to delete existing model directory: $destination")
        }
    }
    val source = directory ?: return
    // find the first glb file inside the directory
    val modelDirectory = source.walkTopDown().firstOrNull {
        it.extension.compareTo("glb", ignoreCase = true) == 0
    } ?: run {
        throw IllegalArgumentException("Folder $source doesn't contain glb model file")
    }
    // For example, models/scan.GLB is renamed to models/model.glb, and a file already named
    // model.glb is left in place.
    if (modelDirectory.name != "model.glb") {
        val modelFile = File(modelDirectory.parentFile, "model.glb")
        if (!modelDirectory.renameTo(modelFile)) {
            error("Failed to move model file from $modelDirectory to $modelFile")
        }
    }
    if (!source.renameTo(destination)) {
        error("Failed to move model directory")
    }
}

internal fun createTempFiles(
    project: LocalProject,
    targets: List<ApiFile>,
): List<Pair<ApiFile, File>> = targets.map {
    // Only the last path segment is used. For a/b/scan.tar.gz the prefix is scan.tar and the
    // suffix is .gz. A name with no dot keeps the whole name as the prefix and gets a bare "."
    // suffix, and File.createTempFile rejects a prefix shorter than three characters.
    val file = File(it.name)
    val tempFile = File.createTempFile(
        file.name.substringBeforeLast(".", file.name),
        ".${file.extension}",
        project.tempDir
    )
    it to tempFile
}
