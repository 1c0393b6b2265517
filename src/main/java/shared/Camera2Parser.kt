package shared

import app.camera4.Camera2
import app.capture2.CloseCameraContinuation
import app.capture2.TemplateAssets
import app.collect.vector3
import com.google.android.gms.internal.mlkit_vision_face_bundled.qd_2
import geometry.FloatMatrix

/**
 * Reads the cameras of sfm.txt version 101: the values of version 2 (PoseParser), then the sensor size in mm, the skew
 * and six distortion values (the role of app/camera2/MultiDispatcher's parseMatrixValues).
 */
class Camera2Parser(override val valueCount: Int) : CloseCameraContinuation {
    private val matrix = FloatMatrix().apply { setIdentity() }

    override fun parse(values: List<String>): Camera2 {
        val position = vector3(values[10].toFloat(), values[11].toFloat(), values[12].toFloat())
        return Camera2(
            values[0],
            TemplateAssets.axisFlipMatrix.multiplyVector(position, position),
            qd_2.a(values, matrix),
            values[14].toFloat(),
            values[13].toFloat(),
            // The sensor size relative to the 36 mm of a full frame.
            Pair(values[15].toFloat() / 36f, values[16].toFloat() / 36f),
            values[17].toFloat(),
            FloatArray(6) { values[18 + it].toFloat() },
        )
    }
}
