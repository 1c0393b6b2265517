/*
 * Single-argument function object for ScanArActivity whose kind fixes what the argument means.
 * Kind 0 takes capture ids, 1 takes a Pose, 2 takes a UUID and returns captureAt's result, and any
 * other kind takes a Float offset.
 */
package app.arcamera

import androidx.lifecycle.lifecycleScope
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.google.ar.core.Pose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

class ScanArCallbacks(private val activity: ScanArActivity, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val ids = arg as List<*>
                // Picks the first id whose capture failed alignment. If none failed, null is
                // passed on and clears the looked-at capture.
                val firstId = ids.firstOrNull { with(activity) { currentProject?.getCapture(it as String)?.alignStatus == CaptureAlign.Fail } }
                activity.lifecycleScope.launch(Dispatchers.Main) { CaptureIdCoroutine(activity, firstId as String?, 1) }
            }
            1 -> {
                val pose = arg as Pose
                val imageTrigger = activity.captureLoop
                if (imageTrigger != null) {
                    val uptime = System.currentTimeMillis()
                    // ready is set before launching and cleared when the job completes. This way
                    // at most one pose update is pending while the loop runs.
                    if (imageTrigger.running && !imageTrigger.ready) imageTrigger.availabilityChannel?.run {
                        imageTrigger.ready = true
                        launch { updatePoseAfterDelay(imageTrigger, uptime, pose) }
                            .invokeOnCompletion { imageTrigger.ready = false }
                    }
                }
            }
            2 -> {
                val id = arg as UUID
                return activity.captureAt(id, 1)
            }
            else -> {
                val translation = arg as Float
                // The offset is the negated translation, so 12f becomes -12f.
                activity.viewState.progressAndMessageOffset = -translation
            }
        }
        return Unit
    }
}
