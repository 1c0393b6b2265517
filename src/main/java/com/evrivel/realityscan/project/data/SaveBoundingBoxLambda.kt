package com.evrivel.realityscan.project.data

import com.evrivel.realityscan.model.BoundingBox
import room.invalidation.ConnectionProvider2
import connectiontask.ProviderSaveLambda
import java.util.Date

class SaveBoundingBoxLambda(
    internal val manager: LocalProject,
    internal var box: BoundingBox?,
    internal val overwrite: Boolean,
) {
    private var previousValid = false

    /**
     * The manual box file and cache are always cleared; the auto box is cleared only when
     * overwrite is set. Listeners are told only if manual-box presence flipped or the refreshed
     * bounds differ.
     */
    suspend fun saveAutoBox() {
        previousValid = manager.hasManualBox()
        val before = manager.refresh()
        if (overwrite) {
            if (manager.autoBoxFile.exists()) manager.autoBoxFile.delete()
            manager.autoBox = null
        }
        if (manager.manualBoxFile.exists()) manager.manualBoxFile.delete()
        manager.manualBox = null
        val after = manager.refresh()
        if (previousValid != manager.hasManualBox() || before != after) {
            manager.notifyListeners(BoundingBoxChanged(after, manager.hasManualBox(), differentBounds = false))
        }
    }

    suspend fun saveModelBox() {
        previousValid = manager.hasModelBox()
        val before = manager.loadModelBox()
        val payload = box
        manager.modelBox = payload
        val json = LocalProject.JSON_CONFIG.toJson(payload)
        manager.modelBoxFile.writeText(json)
        manager.lastCropTimestamp = Date()
        manager.flushChanges()
        // Compared against the box loaded before the write, so rewriting an identical box with
        // unchanged presence notifies nobody.
        if (previousValid != manager.hasModelBox() || before != payload) {
            manager.notifyListeners(ModelBoundingBoxChanged(payload, overwrite))
        }
    }

    suspend fun saveThroughProvider(callback: (Any?) -> Unit, provider: ConnectionProvider2, flag: Boolean): Any? =
        provider.withConnection(flag, ProviderSaveLambda(callback, provider, null, overwrite, flag))
}
