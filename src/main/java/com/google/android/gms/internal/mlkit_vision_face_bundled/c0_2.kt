package com.google.android.gms.internal.mlkit_vision_face_bundled

import app.collect.vector3
import com.google.ar.core.Pose
import geometry.Vector

/** The app's pose helper, under the name the callers import it by. */
object c0_2 {
    /** The position of [pose], as a point. */
    @JvmStatic
    fun a(pose: Pose): Vector = vector3(pose.tx(), pose.ty(), pose.tz())
}
