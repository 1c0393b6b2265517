/*
 * Applies the box chosen in the renderer as a crop of the project's model. invoke fetches the box
 * with ProjectDetailTask with 3. If the box changed, loadScanCapture writes a cropped scene into
 * the model file, prunes the other scenes and reloads the file on the render context, and only
 * then is the box saved. Running out of memory shows a dialog, and other failures show a message
 * on the screen root.
 */
package app.project.ui

import android.util.Log
import androidx.appcompat.app.AlertDialog
import app.gltf2.GltfReader
import app.gltf2.GltfSceneCopier
import app.onboarding.getAnalytics
import app.undo.GltfSceneCleaner
import app.gltf2.BoundingBoxKoshoCost
import java.io.File
import com.evrivel.realityscan.R
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import geometry.EulerAngles
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal class ModelCropCoroutine(private val projectData: LocalProject, private val activity: ProjectDetailActivity) {

    suspend operator fun invoke() {
        try {
            val lastBox = projectData.boundingBox
            // Without a box from the renderer there is nothing to apply
            val renderBox: BoundingBox = activity.renderContext.executeWithJob { ProjectDetailTask(activity, 3).run() as BoundingBox? } ?: return
            // Only crop when the box was actually changed
            if (lastBox != renderBox) {
                // The saved and displayed box keeps the renderer box's shape, center and size but
                // has zero rotation, while the file itself is cropped with renderBox.
                val croppedBox = BoundingBox(renderBox.shape, renderBox.center, renderBox.size, EulerAngles.ZERO)
                val croppedModel: GltfModel? =
                    projectData.modelSource?.runWithFile { file -> loadScanCapture(file, renderBox, projectData, activity, croppedBox) }
                // This runs even when there is no model source and no cropped model came back.
                projectData.storeBoundingBox(croppedBox, true)
                // Null when no cropped model came back.
                activity.state.modelPolygonCount = croppedModel?.let { mf_2.b(it) }
                activity.getAnalytics().submitEvent(AEvent.ModelCropping(if (renderBox.shape == BoundingBox.Shape.Cylinder) AParam.CropShape.Cylinder else AParam.CropShape.Box))
            }
            // Runs whether or not the box changed, ending crop-box display.
            activity.state.showBoundingBox = false
            activity.getAnalytics().submitEvent(
                AEvent.CropboxModeLeave(
                    true,
                    renderBox != lastBox,
                    AParam.ScreenName.ProjectDetail,
                    false
                )
            )
        } catch (error: OutOfMemoryError) {
            h0_2.a().run {
                val freedMemory = Runtime.getRuntime()
                // Integer division by 1048576 gives whole megabytes; e.g. 300000000 bytes in use
                // shows as 286 MB.
                val memoryInfo = "allocated=${(freedMemory.totalMemory() - freedMemory.freeMemory()) / (1024L * 1024L)} MB, " +
                        "free=${freedMemory.freeMemory() / (1024L * 1024L)} MB, " + "max=${freedMemory.maxMemory() / (1024L * 1024L)} MB"
                a("Out of memory while cropping model ($memoryInfo)")
            }
            h0_2.a().b(error)
            AlertDialog.Builder(activity).apply {
                setTitle(R.string.scan_error_memoryTitle)
                setMessage(R.string.scan_error_memoryText)
                setPositiveButton(R.string.general_close, null)
                show()
            }
        } catch (error: Exception) {
            // A cancellation also lands here as an Exception; ensureActive rethrows it when the
            // coroutine is cancelled, so no error message is shown for it.
            coroutineContext.ensureActive()
            Log.e("ProjectDetailActivity", "Failed to load and crop model", error)
            d1_2.a(activity.binding.root).apply {
                setAnchorView(activity.panelSwitcher.selectedPanel)
                setMessageRes(R.string.projectDetail_error_load)
                show()
            }
        }
    }
}

/**
 * Crops the model [file] to [bounds] in place (a new scene, the default one), keeps only the first
 * scene and the cropped one, and shows the result with [box]; returns the cropped model.
 */
suspend fun loadScanCapture(file: File, bounds: BoundingBox, project: LocalProject, activity: ProjectDetailActivity, box: BoundingBox): GltfModel {
    val copier = GltfSceneCopier()
    // The returned index names the scene the copier wrote for these bounds; it is the scene kept
    // alongside scene 0 below.
    val sceneIndex = copier.writeFileWithTemp(file, null, BoundingBoxKoshoCost(bounds))
    val fileName = file.name
    val gltf = GltfReader(file).use { reader ->
        reader.readUri(fileName)
    }
    // With two scenes or fewer there is nothing to prune; e.g. four scenes with sceneIndex 3
    // remove indices 1 and 2.
    if (gltf.scenes.size > 2) {
        val cleaner = GltfSceneCleaner(project.tempDir)
        // Keep only the first scene and the scene that was selected by the bounding box
        val scenesToRemove = gltf.scenes.indices.filterNot { it == 0 || it == sceneIndex }
        // Input and output are the same file, so the model is replaced in place.
        cleaner.filterScenes(file, file, scenesToRemove, 1)
    }
    return activity.renderContext.executeWithJob {
        // The box is set before RenderModelCoroutine with 1 clears the selection and loads the
        // file; its result becomes the return value.
        activity.rendering.boundingBox = box
        RenderModelCoroutine(activity, file, 1)()
    }
}
