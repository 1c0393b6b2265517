package app.render

import android.graphics.Bitmap
import com.evrivel.realityscan.glutil.GlTexture
import com.evrivel.realityscan.glutil.Texture
import com.evrivel.realityscan.project.data.CaptureAlign
import geometry.FloatMatrix
import java.io.Closeable

/**
 * Holds the texture, aspect ratio, alignment state and matrices of one slot.
 */
class TextureSlot(val id: String) : Closeable {
    /**
     * Texture holding the image of this slot.
     */
    val texture: GlTexture = GlTexture(Texture.Target.TEXTURE_2D, Texture.WrapMode.CLAMP_TO_EDGE, true)

    /**
     * Aspect ratio (width/height) of the last uploaded bitmap.
     */
    var aspectRatio = 1.0f

    /**
     * Alignment state of this slot.
     */
    var captureAlign: CaptureAlign = CaptureAlign.NotAttempted

    /**
     * Model and view matrices of this slot.
     */
    val modelMatrix: FloatMatrix
    val viewMatrix: FloatMatrix

    init {
        // Both matrices share one 32-float array: model uses 0–15 and view uses 16–31.
        val floatBuffer = FloatArray(32)
        modelMatrix = FloatMatrix(floatBuffer, 0)
        viewMatrix = FloatMatrix(floatBuffer, 16)
    }

    /**
     * Updates the texture with the given bitmap and stores its aspect ratio.
     */
    suspend fun updateAspectRatio(bitmap: Bitmap) {
        // The aspect ratio is set only after the upload returns, so a failed upload keeps the
        // previous ratio. For example, 4000×3000 gives about 1.333.
        texture.uploadBitmap(bitmap, 10_000_000)
        aspectRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
    }

    /**
     * See [Closeable.close].
     */
    override fun close() {
        texture.close()
    }
}
