/*
 * Immutable data holder pairing one Rect with two Size values; no logic.
 */
package app.crop

import android.graphics.Rect
import android.util.Size

data class PreferredChildSize(
  val cropRectBeforeScaling: Rect,
  val childSizeToScale: Size,
  val originalSelectedChildSize: Size,
)
