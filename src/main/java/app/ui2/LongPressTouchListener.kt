/*
 * Turns a touch held for two seconds into a delayed call of the click listener, posted to the main
 * looper on press.
 */
package app.ui2

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

import app.camera2.DispatchRunnable

/**
 * Fires the listener once the view has been held down for two seconds.
 */
class LongPressTouchListener(val longClickListener: View.OnClickListener) : View.OnTouchListener {
    val handler = Handler(Looper.getMainLooper())

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> handler.postDelayed(DispatchRunnable(longClickListener, 6, v), 2000)
            // Clears every pending post on this handler, so releasing before 2000 ms drops the
            // call.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handler.removeCallbacksAndMessages(null)
        }
        // The event is left unconsumed, so the view's own handling still runs.
        return false
    }
}
