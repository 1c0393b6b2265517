/*
 * Clears a project's saved boxes or stores a new model box, and notifies listeners when the result
 * differs from before. saveAutoBox always drops the manual box, and it also drops the auto box
 * when overwrite is set. saveModelBox persists box as JSON, stamps the crop time and flushes the
 * project. previousValid is reset at the start of each call, so no state carries over between
 * calls.
 */
package com.evrivel.realityscan.project.data

import com.evrivel.realityscan.model.BoundingBox
import java.util.Date

class SaveBoundingBoxLambda(
    internal val manager: LocalProject,
    internal var box: BoundingBox?,
    internal val overwrite: Boolean,
) {
    private var previousValid = false

    suspend fun saveAutoBox() {
        previousValid = manager.hasManualBox()
        val before = getDefaultBoundingBoxWithIO(manager)
        if (overwrite) {
            if (manager.autoBoxFile.exists()) manager.autoBoxFile.delete()
            manager.autoBox = null
        }
        // The manual box is removed whether or not overwrite is set.
        if (manager.manualBoxFile.exists()) manager.manualBoxFile.delete()
        manager.manualBox = null
        val after = getDefaultBoundingBoxWithIO(manager)
        if (previousValid != manager.hasManualBox() || before != after) {
            manager.notifyListeners(BoundingBoxChanged(after, manager.hasManualBox(), userAction = false))
        }
    }

    suspend fun saveModelBox() {
        previousValid = manager.hasModelBox()
        val before = getModelBoxWithIo(manager)
        val payload = box
        manager.modelBox = payload
        // A null box is still serialized, and Gson writes it as the text null, so the file records
        // the cleared state.
        val json = LocalProject.gson.toJson(payload)
        manager.modelBoxFile.writeText(json)
        manager.lastCropTimestamp = Date()
        manager.flushChanges()
        if (previousValid != manager.hasModelBox() || before != payload) {
            // Here overwrite is only passed on inside the event; it does not cause any deletion.
            manager.notifyListeners(ModelBoundingBoxChanged(payload, overwrite))
        }
    }
}
