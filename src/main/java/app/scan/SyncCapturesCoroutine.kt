/*
 * Aligns rendered captures with a map keyed by visibility. Visible captures already rendered get
 * new poses, unrendered ones are added with their thumbnail bitmap, and hidden ones are removed in
 * one batch.
 */
package app.scan

import app.menu.ContextMenuItem
import com.evrivel.realityscan.project.data.Capture
import com.google.android.gms.internal.measurement.e4_2
import com.google.ar.core.Pose

private suspend fun ScanBaseActivity.syncCaptures(captures: Map<Boolean, List<ContextMenuItem>>) {
    captures.forEach { (isVisible, captures) ->
        if (isVisible) {
            captures.forEach { capture ->
                val imageCapture = capture.capture as Capture
                val pose = capture.pose as Pose?
                val alignPose = capture.alignPose as Pose?
                if (rendering.captures.byId.containsKey(imageCapture.capture.id)) {
                    // Each pose falls back to the other: render pose uses alignPose when pose is
                    // null, and the reverse. Both null throws.
                    rendering.updateCapturePose(
                        imageCapture.capture.id,
                        pose ?: alignPose!!,
                        alignPose ?: pose!!,
                    )
                } else {
                    val file = imageCapture.thumbnailFile
                    // A null thumbnail bitmap skips just this capture via return@forEach; the rest
                    // still sync.
                    val bitmap = e4_2.c(file) ?: return@forEach
                    rendering.addCapture(
                        imageCapture.capture.id,
                        pose ?: alignPose!!,
                        alignPose ?: pose!!,
                        bitmap,
                        imageCapture.alignStatus,
                        true,
                    )
                }
            }
        } else {
            // Hidden captures are removed together by id.
            rendering.removeCaptures(captures.map { (it.capture as Capture).capture.id })
        }
    }
}
