/*
 * Routes a view's touches by kind to one target. Kind 0 goes to slider tracking listeners and kind
 * 1 to a timed update on its owner. Kind 2 goes to the renderer's touch handler, and other kinds
 * to the preview gesture detector. Kinds 0 and 1 return false, leaving the event to the view
 * itself.
 */
package app.ui2

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.evrivel.realityscan.view.DiscreetSlider

class TouchDispatcher(val kind: Int, val target: Any) : View.OnTouchListener {

	override fun onTouch(v: View, event: MotionEvent): Boolean {
		when (kind) {
			0 -> {
				val slider = target as DiscreetSlider
				val list = slider.scrollListeners
				when (event.actionMasked) {
					// 0 is ACTION_DOWN.
					0 -> {
						for (listener in list) {
							listener.onStartTrackingTouch(slider)
						}
					}
					// ACTION_UP (1) and ACTION_CANCEL (3) both end tracking, so a cancelled
					// gesture doesn't leave listeners pressed.
					1, 3 -> {
						for (listener in list) {
							listener.onStopTrackingTouch(slider)
						}
					}
				}
				return false
			}

			1 -> {
				val owner = target as ca.k_2
				if (event.getAction() == 1) {
					val time = SystemClock.uptimeMillis() - owner.o
					// If over 300 ms have passed since the last up, or the clock went backwards, m
					// is cleared before t runs. A quicker up keeps m true.
					if (time < 0 || time > 300) {
						owner.m = false
					}
					owner.t()
					owner.m = true
					owner.o = SystemClock.uptimeMillis()
				}
				return false
			}

			2 -> {
				val context = target as RenderContext
				return context.rendering.handleTouchEvent(event)
			}

			else -> {
				val activity = target as ScanProActivity
				return activity.previewGestureDetector.onTouchEvent(event)
			}
		}
	}
}
