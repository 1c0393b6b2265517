/*
 * Orthographic camera that starts from OrthoCamera.setFromCamera, scales by viewSize width over
 * zoomFactor and then overwrites the projection translation so the view sits at a fixed offset.
 */
package app.render

import android.util.SizeF
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.OrthoCamera
import geometry.Vector

class GizmoCamera(private val zoomFactor: Int) : OrthoCamera() {
    var viewSize = SizeF(1f, 1f)

    override fun setFromCamera(camera: Camera2, origin: Vector?) {
        super.setFromCamera(camera, origin)
        setScale(viewSize.width / zoomFactor)
        val offsetX = scale / 2f - scale * zoomFactor / viewSize.width
        // Entries 12–14 of the column-major projection matrix hold its translation; they are
        // written after setScale and before update runs.
        projectionMatrix.data[projectionMatrix.offset + 12] = offsetX
        val offsetY = viewSize.height / viewSize.width * (scale / 2f) - scale * zoomFactor / viewSize.width
        projectionMatrix.data[projectionMatrix.offset + 13] = offsetY
        projectionMatrix.data[projectionMatrix.offset + 14] = -farPlane * 0.5f
        update()
    }

    /**
     * Copying this camera is refused: both factory methods throw RuntimeException.
     */
    override fun copy(): Camera2 {
        throw RuntimeException("GizmoCamera.createInstance() should not be called")
    }

    override fun newCamera(): OrthoCamera {
        throw RuntimeException("GizmoCamera.createInstance() should not be called")
    }
}
