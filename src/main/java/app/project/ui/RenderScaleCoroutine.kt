package app.project.ui

import app.core2.ActivityHost
import app.scan.ScanBaseActivity
import com.evrivel.realityscan.project.ProjectDetailActivity

internal class RenderScaleCoroutine(private val kind: Int, private val activity: ActivityHost, private val scale: Float) {
    suspend operator fun invoke() {
        // Kind 0 expects a ProjectDetailActivity host. Any other kind casts to ScanBaseActivity,
        // and a mismatched host throws ClassCastException.
        when (kind) {
            0 -> {
                var rendering = (activity as ProjectDetailActivity).rendering
                rendering.rotateBoundingBox(scale)
            }
            else -> {
                val rendering = (activity as ScanBaseActivity).rendering
                rendering.rotateBoundingBox(scale)
            }
        }
    }

}
