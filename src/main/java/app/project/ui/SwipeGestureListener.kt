package app.project.ui

import android.view.GestureDetector
import android.view.MotionEvent
import com.evrivel.realityscan.project.CaptureDetailActivity
import kotlin.math.abs

/**
 * Swipe up or down to dismiss the capture pager: a drag that starts mostly vertical moves the pager
 * with the finger and fades the screen ([CaptureDetailActivity.pendingSwipe] then holds true; the
 * activity decides on release whether it closes). A drag that starts sideways belongs to the pager.
 */
class SwipeGestureListener(private val activity: CaptureDetailActivity) : GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent): Boolean {
        // Each gesture decides anew which way it goes.
        activity.pendingSwipe = null
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val start = e1 ?: return false
        val dx = e2.x - start.x
        val dy = e2.y - start.y
        if (activity.pendingSwipe == null) {
            activity.pendingSwipe = abs(dy) > abs(dx)
        }
        if (activity.pendingSwipe != true) return false
        activity.binding.viewPager.translationY = dy
        // Half transparent when the drag reaches the point of dismissing.
        activity.binding.root.alpha = 1f - activity.dismissProgress / 2f
        return true
    }
}
