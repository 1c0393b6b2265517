/*
 * Replaces a project's bounding box, either by moving in a file or by writing a manual box, and
 * notifies listeners only when the manual-box state or the default box changes. Both methods take
 * a snapshot before and after the change with the same lookup, so the comparison is like for like.
 */
package com.evrivel.realityscan.project.data

import com.evrivel.realityscan.model.BoundingBox
import app.capture2.BoundingBoxConverter
import java.io.File
import java.io.FileOutputStream

class ProjectFileLambda(
    internal val manager: LocalProject,
    internal val flag: Boolean = false,
) {
    suspend fun moveBoundingBoxFile(file: File) {
        val previousValid = manager.hasManualBox()
        val before = getDefaultBoundingBoxWithIO(manager)
        // renameTo signals failure by returning false, so the failure becomes an exception before
        // any cached state is touched.
        if (!file.renameTo(manager.autoBoxFile)) {
            throw IllegalStateException("Failed to move BoundingBox from $file to ${manager.autoBoxFile}")
        }
        // The cached auto box is cleared because the file behind it has just been replaced.
        manager.autoBox = null
        val after = getDefaultBoundingBoxWithIO(manager)
        if (previousValid != manager.hasManualBox() || before != after) {
            // A moved file is reported as not manual and not user-initiated, while
            // writeBoundingBox reports both as true.
            manager.notifyListeners(BoundingBoxChanged(after, false, userAction = false))
        }
    }

    suspend fun writeBoundingBox(box: BoundingBox) {
        val previousValid = manager.hasManualBox()
        val before = getDefaultBoundingBoxWithIO(manager)
        manager.manualBox = box
        val bytes = BoundingBoxConverter.toXmlBytes(box)
        FileOutputStream(manager.manualBoxFile).use { stream -> stream.write(bytes) }
        val after = getDefaultBoundingBoxWithIO(manager)
        if (previousValid != manager.hasManualBox() || before != after) {
            manager.notifyListeners(BoundingBoxChanged(after, true, userAction = true))
        }
    }
}
