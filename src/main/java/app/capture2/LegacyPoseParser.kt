/*
 * Turns one older-format pose record of text values into a Camera2, with the layout chosen by a
 * variant number. Variant 1 expects nine values and any other variant seven; both read an id at
 * index 0, three angle values at 1 to 3 and a position at 4 to 6.
 */
package app.capture2

import app.camera4.Camera2
import app.collect.vector3
import com.google.android.gms.internal.mlkit_vision_face_bundled.pd
import geometry.FloatMatrix

class LegacyPoseParser(private val variant: Int) : CloseCameraContinuation {
    override val valueCount: Int
    private val transform: FloatMatrix

    init {
        when (variant) {
            1 -> {
                valueCount = 9
                transform = FloatMatrix()
            }
            else -> {
                valueCount = 7
                transform = FloatMatrix()
            }
        }
    }

    // Variant 1 also reads the values at indices 7 and 8
    override fun parse(values: List<String>): Camera2 {
        return when {
            variant == 1 -> {
                // Values 1 to 3 and the transform go to pd.a, whose result is passed as the camera
                // rotation.
                val rotation = pd.a(values[1].toFloat(), values[2].toFloat(), values[3].toFloat(), transform)
                val camPos = values[4].toFloat()
                val camHeight = values[5].toFloat()
                val camDepth = values[6].toFloat()
                val cameraPos = vector3(camPos, camHeight, camDepth)
                // The position is multiplied by the shared axis-flip matrix from TemplateAssets
                // before it reaches Camera2.
                val position = TemplateAssets.axisFlipMatrix.multiplyVector(cameraPos, cameraPos)
                // Index 8 is passed ahead of index 7, the reverse of their order in the record.
                Camera2(values[0], position, rotation, values[8].toFloat(), values[7].toFloat(), null, null, null)
            }
            else -> {
                val rotation = pd.a(values[1].toFloat(), values[2].toFloat(), values[3].toFloat(), transform)
                val camPos = values[4].toFloat()
                val camHeight = values[5].toFloat()
                val camDepth = values[6].toFloat()
                val cameraPos = vector3(camPos, camHeight, camDepth)
                val position = TemplateAssets.axisFlipMatrix.multiplyVector(cameraPos, cameraPos)
                Camera2(values[0], position, rotation, null, null, null, null, null)
            }
        }
    }
}
