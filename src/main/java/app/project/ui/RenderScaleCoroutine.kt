/*
 * Forwards a float to the rendering's rotateBoundingBox on the project detail screen when kind is
 * 0. Any other kind throws IllegalStateException.
 */
package app.project.ui

import app.core2.ActivityHost
import com.evrivel.realityscan.project.ProjectDetailActivity

internal class RenderScaleCoroutine(private val kind: Int, private val activity: ActivityHost, private val scale: Float) {
    suspend operator fun invoke() {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException if kind is 0 but the host is not a
                // ProjectDetailActivity.
                var rendering = (activity as ProjectDetailActivity).rendering
                rendering.rotateBoundingBox(scale)
            }
            // For the merge with the scan screens:
            // else -> {
            //     val rendering = (activity as ScanBaseActivity).rendering
            //     rendering.rotateBoundingBox(scale)
            // }
            else -> throw IllegalStateException("The scan screens are not in the build yet")
        }
    }

}
