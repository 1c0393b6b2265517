/*
 * Converts a Camera2's position and x, y, z, w rotation quaternion into an ARCore Pose, and holds
 * a late-initialised shared session holder.
 */
package app.capture

import app.camera4.Camera2
import app.util2.ArSessionHolder
import com.google.ar.core.Pose

lateinit var sessionHolder: ArSessionHolder

fun Camera2.toPose() = Pose(
    floatArrayOf(
        position.x,
        position.y,
        position.z
    ),
    floatArrayOf(
        rotation.x,
        rotation.y,
        rotation.z,
        rotation.w
    )
)
