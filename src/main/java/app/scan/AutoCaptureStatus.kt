package app.scan

import com.evrivel.realityscan.R
import com.evrivel.realityscan.util.ChangeNotifier

/**
 * Keeps the auto-capture status line of [state] up to date: the auto-capture mode's label, or the photo-limit
 * message once the limit is reached. (The auto-capture label role of ServiceDispatcher kind 14, with the update of
 * DeferredTask kind 7.)
 */
open class AutoCaptureStatus(private val activity: ScanBaseActivity, state: CaptureViewModel) {
    /** The state properties the label follows: autoCapture, photoCount and photoLimit. */
    val payload = intArrayOf(22, 141, 142)

    init {
        val notifier = ChangeNotifier()
        notifier.observe(getIds().copyOf()) { update(state) }
        state.addOnPropertyChangedCallback(notifier)
        update(state)
    }

    open fun getIds(): IntArray = payload

    /** The label of the auto-capture mode: off (also before it is set), on, or running. */
    open fun getAutoCaptureStringRes(state: CaptureViewModel): Int = when (state.autoCapture) {
        is RunningState -> R.string.scan_autoCapture_active
        ActiveState -> R.string.scan_autoCapture_on
        else -> R.string.scan_autoCapture_off
    }

    private fun update(state: CaptureViewModel) {
        // Once photoCount reaches photoLimit, for example 50 of 50, the guidance switches to the
        // max-captures message.
        val resId = if (state.photoCount < state.photoLimit) {
            getAutoCaptureStringRes(state)
        } else {
            R.string.scan_maxCapturesReached
        }
        state.autoCaptureGuidance = activity.getString(resId)
    }
}
