/*
 * Runs one single-argument callback chosen by actionId. The argument is cast without checks, so a
 * value of the wrong type throws. Every id except 1 returns Unit.
 */
package app.camera5

import com.evrivel.realityscan.scan.pro.ScanProActivity
import java.util.UUID
import kotlin.time.Duration

class ScanProUpdateAction(val activity: ScanProActivity, val actionId: Int) : (Any?) -> Any? {
    override fun invoke(argument: Any?): Any? {
        when (actionId) {
            0 -> {
                val value = argument as Float
                activity.scanState.progressAndMessageOffset = -value
            }
            1 -> {
                val value = argument as UUID
                return activity.captureAt(value, 1)
            }
            else -> {
                val value = argument as Duration
                activity.scanState.timedCaptureProgress = 0f
                // Progress is zeroed, then each animated fraction, running linearly from 0 to 1,
                // goes into timedCaptureProgress. Halfway through a 4-second Duration the value is
                // 0.5.
                activity.binding.pro.layoutCaptureButton.progressBar.animate()
                    .setDuration(value.inWholeMilliseconds)
                    .setInterpolator(ScanProActivity.linearInterpolator)
                    .setUpdateListener {
                        activity.scanState.timedCaptureProgress = it.animatedValue as Float
                    }
                    .start()
            }
        }
        return Unit
    }
}
