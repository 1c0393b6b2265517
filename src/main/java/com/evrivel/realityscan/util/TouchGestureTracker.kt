/*
 * Turns MotionEvents into an accumulated pan offset, using two-finger drags when mode is 0 and
 * one-finger drags otherwise. lastTouch holds the previous position, either as a pair of pointer
 * pairs in mode 0 or as a single x/y pair otherwise. It is cleared or re-anchored whenever the
 * finger count changes, so the next move cannot jump. Offsets grow by previous minus current
 * position, so dragging right or down makes them smaller.
 */
package com.evrivel.realityscan.util

import android.view.MotionEvent

/**
 * Tracks one-finger (any mode but 0) or two-finger (mode 0) drags and accumulates the dragged offset.
 */
internal class TouchGestureTracker(private val mode: Int) {
    /**
     * This class never resets it, so it keeps accumulating across separate gestures.
     */
    var offsetX = 0f
    var offsetY = 0f

    /**
     * Typed Any because the two modes store different shapes; the casts below rely on mode never
     * changing.
     */
    private var lastTouch: Pair<Any, Any>? = null

    /**
     * @return true if the event was consumed by this tracker
     */
    fun onTouch(e: MotionEvent): Boolean =
        when (mode) {
            0 -> {
                when (e.actionMasked) {
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        // Arms only when the second finger lands; a third finger's POINTER_DOWN
                        // returns false and keeps the existing anchor.
                        if (e.pointerCount == 2) {
                            lastTouch = Pair(Pair(e.x, e.y), Pair(e.getX(1), e.getY(1)))
                            true
                        } else {
                            false
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // With three or more fingers only pointers 0 and 1 count; a move before
                        // any anchor is set returns false.
                        if (e.pointerCount >= 2) {
                            val last = lastTouch
                            if (last != null) {
                                val (pos0, pos1) = last
                                lastTouch =
                                    Pair(Pair(e.x, e.y), Pair(e.getX(1), e.getY(1)))
                                val (lastx0, lasty0) = pos0 as Pair<Float, Float>
                                val (lastx1, lasty1) = pos1 as Pair<Float, Float>
                                // Averages both pointers' movement: fingers at x 100 and 200 that
                                // move to 110 and 220 add ((100-110)+(200-220))/2 = -15.
                                offsetX += ((lastx0 - e.x) + (lastx1 - e.getX(1))) / 2
                                offsetY += ((lasty0 - e.y) + (lasty1 - e.getY(1))) / 2
                                true
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        lastTouch = null
                        false
                    }
                    MotionEvent.ACTION_POINTER_UP -> {
                        // pointerCount still includes the lifting finger, so 2 means dropping to
                        // one finger, which ends the pan; lifting a third finger keeps it going.
                        if (e.pointerCount == 2) {
                            lastTouch = null
                        }
                        false
                    }
                    else -> false
                }
            }
            else -> {
                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        lastTouch = Pair(e.x, e.y)
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (e.pointerCount == 1) {
                            lastTouch?.let { last ->
                                lastTouch = Pair(e.x, e.y)
                                val (lastx1, lasty1) = last as Pair<Float, Float>
                                offsetX += lastx1 - e.x
                                offsetY += lasty1 - e.y
                                true
                            } ?: false
                        } else {
                            false
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        lastTouch = null
                        false
                    }
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        // A second finger pauses tracking, and the move branch also rejects
                        // multi-pointer events.
                        if (e.pointerCount > 1) {
                            lastTouch = null
                        }
                        false
                    }
                    MotionEvent.ACTION_POINTER_UP -> {
                        if (e.pointerCount == 2) {
                            // Re-anchors on the finger that stays: if index 0 lifts, index 1
                            // remains, so single-finger dragging resumes without a jump.
                            lastTouch = if (e.actionIndex == 0) {
                                Pair(e.getX(1), e.getY(1))
                            } else {
                                Pair(e.x, e.y)
                            }
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
        }
}
