/*
 * Waits the given delay, then acts on a target chosen by mode: hides a snackbar, resumes an upload
 * worker's suspended continuation, resets an auto-reset flag, or clears a scan activity's
 * temporary status message.
 */
package app.ui2

import android.view.View
import app.scan.ScanBaseActivity
import com.evrivel.realityscan.project.data.ProjectUploadWorker
import com.evrivel.realityscan.util.AutoResetFlag
import com.evrivel.realityscan.view.SnackbarView
import kotlin.coroutines.resume
import kotlinx.coroutines.delay

suspend fun delayedAction(mode: Int, delayMs: Long, target: Any) {
	when (mode) {
		0 -> {
			// Mode 0 casts before waiting, so a wrong target fails at once; other modes fail only
			// after the delay.
			val v = target as SnackbarView
			delay(delayMs)
			v.setText("")
			v.setVisibility(View.GONE)
		}

		1 -> {
			delay(delayMs)
			val worker = target as ProjectUploadWorker
			val cont = worker.continuation
			if (cont != null) {
				// compareAndSet lets only one caller resume, since resuming a continuation twice
				// throws IllegalStateException.
				if (worker.resumed.compareAndSet(false, true)) {
					cont.resume(Unit)
				}
			}
		}

		2 -> {
			delay(delayMs)
			val flag = target as AutoResetFlag
			flag.lastSetTime = 0L
			flag.valueSetter(false)
		}

		else -> {
			delay(delayMs)
			val activity = target as ScanBaseActivity
			val state = activity.getScanState()
			state.temporaryStatusMessage = ""
		}
	}
}
