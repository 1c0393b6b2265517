/*
 * Loads modelFile into the activity's renderer and yields the loadModel result; mode 0 loads
 * directly, while any other mode first clears the renderer's selection.
 */
package app.project.ui

import com.evrivel.realityscan.project.ProjectDetailActivity
import java.io.File

internal class RenderModelCoroutine(private val activity: ProjectDetailActivity, private val modelFile: File, private val mode: Int) {

    suspend operator fun invoke() = when (mode) {
        0 -> activity.rendering.loadModel(modelFile)
        else -> {
            // Clear the selection before loading the model again
            activity.rendering.gltfRenderer.updateSelection(null)
            activity.rendering.loadModel(modelFile)
        }
    }

}
