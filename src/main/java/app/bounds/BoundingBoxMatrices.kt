package app.bounds

import android.opengl.Matrix
import com.evrivel.realityscan.model.BoundingBox
import geometry.FloatMatrix

/** Matrices of a bounding box. */
object BoundingBoxMatrices {
    /**
     * Writes to [result] the transform from the box's local space, where the box spans -1..1 on
     * each axis, to world space: translation to the center, the rotation, then half the size.
     */
    fun compose(box: BoundingBox, result: FloatMatrix) {
        result.setIdentity()
        result.translate(box.center)
        box.rotation.applyTo(result)
        Matrix.scaleM(result.data, result.offset, box.size.x / 2f, box.size.y / 2f, box.size.z / 2f)
    }
}
