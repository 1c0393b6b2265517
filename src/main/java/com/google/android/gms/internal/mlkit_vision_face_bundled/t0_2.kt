package com.google.android.gms.internal.mlkit_vision_face_bundled

import geometry.Vector
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.roundToInt

/** The app's gravity helper, under the name the callers import it by. */
object t0_2 {
    /**
     * How many quarter turns clockwise the camera is turned from upright, from the downward [gravity] in the
     * camera's axes (x right, y up): (0, -g) gives 0, (g, 0) (the right side down) 1, (0, g) 2, (-g, 0) 3.
     */
    @JvmStatic
    fun a(gravity: Vector): Int = Math.floorMod((atan2(gravity.x, -gravity.y) / (PI / 2)).roundToInt(), 4)
}
