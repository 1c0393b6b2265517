package com.evrivel.realityscan.util

import android.graphics.PointF
import android.view.MotionEvent
import app.scan.Controllable

/**
 * Shared state for two uses: a tap detector that gives up once the touch moves too far, and a
 * switch that runs one of two [Controllable] items at a time. [target] holds the touch start
 * point or the items.
 */
class TouchGestureHandler : Controllable {

    /**
     * Selects which of the two items runs (values outside 0..1 throw, and a change while active
     * restarts with the new item); for the tap detector it holds the touch slop instead.
     */
    var activeIndex: Int = 0
        set(value) {
            if (field != value) {
                require(value in 0..1 || target !is Array<*>) {
                    "activeIndex must be in range 0..1"
                }

                field = value
                if (isActive) start()
            }
        }

    var isActive = false
    var target: Any? = null

    @Synchronized
    fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isActive = true
                target = PointF(event.x, event.y)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                if (event.pointerCount > 1) {
                    // Cancel gestures when multi-touch is active
                    isActive = false
                    target = null
                }
            }

            MotionEvent.ACTION_MOVE -> {
                (target as PointF?)?.let {
                    val dx = event.x - it.x
                    val dy = event.y - it.y
                    // Squared distance avoids a square root. A move of 3 and 4 gives 25, which
                    // cancels once the slop is 5 or less.
                    val distSq = dx * dx + dy * dy

                    // activeIndex holds the touch slop here
                    if (distSq >= activeIndex * activeIndex) {
                        // Cancel the tap once the touch has moved too far
                        isActive = false
                        target = null
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // The start point stays after lifting, and the next down replaces it.
                isActive = false
            }

            MotionEvent.ACTION_CANCEL -> {
                isActive = false
                target = null
            }
        }
    }

    override fun start() {
        isActive = true
        val controllables = target as Array<out Controllable>
        // Stopping every item first leaves only the selected one running.
        controllables.onEach(Controllable::stop)
        controllables[activeIndex].start()
    }

    override fun stop() {
        isActive = false
        val controllables = target as Array<out Controllable>
        controllables.onEach(Controllable::stop)
    }
}
