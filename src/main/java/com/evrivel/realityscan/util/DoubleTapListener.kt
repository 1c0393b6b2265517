/*
 * Keeps the x and y of the most recent double tap, replacing the previous one; null until the
 * first.
 */
package com.evrivel.realityscan.util

import android.view.GestureDetector
import android.view.MotionEvent

class DoubleTapListener : GestureDetector.SimpleOnGestureListener() {

  var lastTapPosition: Pair<Float, Float>? = null

  override fun onDoubleTap(e: MotionEvent): Boolean {
    lastTapPosition = e.x to e.y
    return true
  }
}
