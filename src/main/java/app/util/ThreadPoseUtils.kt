/*
 * Process-wide helpers that lazily create an asynchronous Handler on the main looper and convert a
 * CameraCalibration into an ARCore Pose.
 */
package app.util

import android.os.Handler
import com.google.ar.core.Pose
import androidx.core.os.HandlerCompat
import app.camera4.CameraCalibration

object ThreadPoseUtils {
    @JvmField
    @Volatile var mainHandler: Handler? = null

    @JvmStatic
    fun getMainHandler(): Handler? {
        if (mainHandler != null) return mainHandler
        synchronized(ThreadPoseUtils::class.java) { if (mainHandler == null) {
            mainHandler = HandlerCompat.createAsync(android.os.Looper.getMainLooper()) }
        }
        return mainHandler
    }

    @JvmStatic
    fun CameraCalibration.toPose(): Pose? {
        val position = this.position ?: return null
        val rotation = this.rotation ?: return null
        val poseList = floatArrayOf(position.x, position.y, position.z)
        val poseRotation = floatArrayOf(rotation.x, rotation.y, rotation.z, rotation.w)
        return Pose(poseList, poseRotation)
    }
}
