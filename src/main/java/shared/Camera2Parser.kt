package shared

import app.camera4.Camera2
import app.capture2.CloseCameraContinuation
import app.capture2.PoseParser

/**
 * Reads the cameras of sfm.txt version 101: the values of version 2 (PoseParser), then the sensor size in mm, the skew
 * and six distortion values (the role of app/camera2/MultiDispatcher's parseMatrixValues).
 */
class Camera2Parser(override val valueCount: Int) : CloseCameraContinuation {
    private val poseParser = PoseParser()

    override fun parse(values: List<String>): Camera2 {
        val camera = poseParser.parse(values)
        return Camera2(
            camera.name,
            camera.position,
            camera.rotation,
            camera.focalLength,
            camera.aspectRatio,
            // The sensor size relative to the 36 mm of a full frame.
            Pair(values[15].toFloat() / 36f, values[16].toFloat() / 36f),
            values[17].toFloat(),
            FloatArray(6) { values[18 + it].toFloat() },
        )
    }
}
