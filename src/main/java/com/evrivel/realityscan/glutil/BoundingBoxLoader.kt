/*
 * Loads a scene into a renderer and fills a missing bounding box from the glTF bounds of the same
 * file, and updates a scan's capture state. loadCaptures may reset the mode stack and rerun
 * alignment and processing, then rewrites or clears the stored invalidBoundingBox pair.
 */
package com.evrivel.realityscan.glutil

import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.scan.RenderMode
import com.google.android.gms.internal.measurement.e4_2
import ie.FilterPopupHolder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.gltf2.GltfReader
import app.project.ui.ModelSceneRenderer
import app.scan.ScanBaseActivity

object BoundingBoxLoader {
    suspend fun loadFromFile(
        renderer: ModelSceneRenderer,
        modal: FilterPopupHolder,
        sceneFile: File,
    ) {
        // The model is loaded every time; only the box computation is skipped when the holder
        // already has one.
        renderer.loadModel(sceneFile)
        if (modal.boundingBox != null) {
            return
        }

        // use closes the reader even if reading throws, and the holder is only assigned after the
        // box is built.
        val box = GltfReader(sceneFile).use { reader ->
            reader.readUri(sceneFile.name)
            val bounds = reader.bounds()
            BoundingBox.fromMinMax(bounds)
        }
        modal.boundingBox = box
    }

    suspend fun loadCaptures(
        scanActivity: ScanBaseActivity,
        localProject: LocalProject,
        mostRecentProjectIds: Set<String>,
    ) {
        val scanState = scanActivity.getScanState()

        // For example, 19 photos runs this block and 20 skips it.
        if (scanState.getPhotoCount2() < 20) {
            if (scanState.getModeStack2().size > 1 || scanState.getMode2() != RenderMode.Capture) {
                scanState.setModeStack(listOf(RenderMode.Capture))
            }

            val captureObject = localProject.findFirstCapture()
            localProject.setCapturesAlignAttempted(captureObject, false)
            // Alignment finishes before processing starts, and refreshState runs back on the
            // caller's context.
            withContext(Dispatchers.IO) { localProject.runSfmAlignment() }
            withContext(Dispatchers.IO) { localProject.runProcessUntil() }
            localProject.refreshState()
        }

        // A null pair or a null first element gives false, so nothing changes when no entry is
        // stored.
        val isCompletedState = mostRecentProjectIds.contains(scanState.invalidBoundingBox?.first)
        if (!isCompletedState) { return }

        val invalidCaptureId = localProject.findFirstCapture().firstOrNull()
            ?: run {
                // no captures left: clear the stored entry
                scanState.invalidBoundingBox = null
                return
            }

        val captureId = invalidCaptureId.capture.getId()
        val thumbnailUri = e4_2.c(invalidCaptureId.thumbnailFile)

        scanState.invalidBoundingBox = Pair(captureId, thumbnailUri)
    }
}
