package com.evrivel.realityscan.util

import android.view.MotionEvent
import kotlin.math.hypot

/**
 * Tracks two-finger pinches and accumulates in [delta] how much the fingers spread, in units of
 * [scaleX] and [scaleY] pixels (the screen density); positive when they move apart.
 */
class CameraControlState(private val scaleX: Float, private val scaleY: Float) {
    var delta = 0f
    private var lastDistance: Float? = null

    /** @return true if the event was consumed by this tracker */
    fun onTouch(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> if (e.pointerCount == 2) {
                lastDistance = distance(e)
                return true
            }
            MotionEvent.ACTION_MOVE -> if (e.pointerCount >= 2) {
                val last = lastDistance ?: return false
                val distance = distance(e)
                lastDistance = distance
                delta += distance - last
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> if (e.pointerCount == 2) lastDistance = null
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> lastDistance = null
        }
        return false
    }

    private fun distance(e: MotionEvent): Float = hypot((e.getX(1) - e.x) / scaleX, (e.getY(1) - e.y) / scaleY)
}
