/*
 * Turns a fifteen-value pose record into a Camera2: index 0 is the id, the whole list and an
 * identity matrix go to qd_2.a for the rotation, and indices 10 to 12 give the position.
 */
package app.capture2

import app.camera4.Camera2
import com.google.android.gms.internal.mlkit_vision_face_bundled.qd_2
import geometry.FloatMatrix
import app.collect.vector3

class PoseParser : CloseCameraContinuation {
    private val matrix: FloatMatrix

    init {
        val identity = FloatMatrix()
        identity.setIdentity()
        matrix = identity
    }

    override fun parse(values: List<String>): Camera2 {
        val rotation = qd_2.a(values, matrix)
        val camPos = values[10].toFloat()
        val camHeight = values[11].toFloat()
        val camDepth = values[12].toFloat()
        val cameraPos = vector3(camPos, camHeight, camDepth)
        val position = TemplateAssets.axisFlipMatrix.multiplyVector(cameraPos, cameraPos)
        // Index 14 is passed ahead of index 13, the same order the legacy variant 1 layout uses.
        return Camera2(values[0], position, rotation, values[14].toFloat(), values[13].toFloat(), null, null, null)
    }

    override val valueCount: Int
        get() = 15

    companion object {
        /**
         * The diagonal 1, -1, -1, 1 negates the second and third coordinates and leaves the others
         * unchanged.
         */
        @JvmField
        val FLIP_MATRIX = FloatMatrix(floatArrayOf(1f, 0f, 0f, 0f,
                0f, -1f, 0f, 0f,
                0f, 0f, -1f, 0f,
                0f, 0f, 0f, 1f), 0)
    }
}
