package com.google.android.gms.internal.mlkit_vision_face_bundled

import geometry.EulerAngles
import geometry.FloatMatrix
import geometry.Quaternion

/** The app's Euler angle reader for the cameras of old sfm.txt versions. */
object pd {
    /** The rotation of the Euler angles (degrees, as [EulerAngles]) as a quaternion; [matrix] is overwritten. */
    @JvmStatic
    fun a(pitch: Float, yaw: Float, roll: Float, matrix: FloatMatrix): Quaternion {
        matrix.setIdentity()
        EulerAngles(pitch, yaw, roll).applyTo(matrix)
        // qd_2 turns the identity rotation by the matrix, which leaves the matrix's own rotation.
        return qd_2.a(listOf("", "1", "0", "0", "0", "1", "0", "0", "0", "1"), matrix)
    }
}
