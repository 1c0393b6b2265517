package app.project.ui

import android.graphics.Bitmap
import com.evrivel.realityscan.project.ProjectDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Thumbnail capture -- takes a bitmap of the current model on the project
 * detail screen and hands it to the glTF renderer.
 */
class ThumbnailCapture {

    /** Upload the bitmap through the glTF renderer of the activity's rendering. */
    suspend fun uploadThumbnail(activity: ProjectDetailActivity, result: Bitmap?) {
        activity.rendering.gltfRenderer.uploadMatCap(result)
    }

    /**
     * Capture a bitmap when the state allows it, upload it on the render
     * context, then recycle it.
     */
    suspend fun captureThumbnail(activity: ProjectDetailActivity) {
        val s = activity.state
        // A bitmap is captured only when renderMatCap2 is on and both the bounding box and mesh
        // tools are off. Otherwise null is uploaded.
        val headless = s.renderMatCap && !s.showBoundingBox && !s.meshTools
        val bmp: Bitmap? = if (headless) {
            withContext(Dispatchers.IO) { activity.captureMatCapToBitmap() }
        } else null
        activity.renderContext.executeWithJob {
            uploadThumbnail(activity, bmp)
        }
        // Recycled after executeWithJob returns. Nothing is done when no bitmap was captured.
        bmp?.recycle()
    }

}
