/*
 * Runs one suspendable action on a ProjectDetailActivity, chosen by caseIndex, and returns its
 * result as Any?. Case 0 decodes the matcap.jpeg asset into a bitmap, or yields null on any
 * exception. Cases 3 and 4 both return renderedBox, and any other index falls through to
 * updateCamera.
 */
package app.project.ui

import android.graphics.BitmapFactory
import android.util.Log
import com.evrivel.realityscan.project.ProjectDetailActivity

class ProjectDetailTask(
    val activity: ProjectDetailActivity,
    val caseIndex: Int,
) {
    suspend fun run(): Any? {
        return when (caseIndex) {
            0 -> {
                try {
                    // use closes the asset stream whether decoding succeeds or throws.
                    activity.assets.open("matcap.jpeg").use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    Log.e("ProjectDetailActivity", "Failed to load matcap texture", e)
                    null
                }
            }
            1 -> {
                activity.rendering.setModel(null)
                activity.rendering.gltfRenderer.releaseResources()
            }
            2 -> {
                activity.panelSwitcher.selectPanel(activity.state.activePanel, true)
            }
            3, 4 ->
                activity.rendering.renderedBox
            else ->
                activity.rendering.updateCamera()
        }
    }
}
