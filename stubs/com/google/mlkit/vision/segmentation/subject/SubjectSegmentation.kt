/*
 * Stand-in for ML Kit subject segmentation (com.google.android.gms:play-services-mlkit-subject-segmentation, not
 * served on Maven Central): the client, its options and its result, with the members the app calls. The foreground
 * confidence of a pixel grows with its colour's distance from the nearest background colour; the background colours
 * are the ones common along the image's border. Its model ships with it, so it needs no optional module.
 */
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Color
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.OptionalModuleApi
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import java.nio.FloatBuffer
import java.util.concurrent.Executors
import kotlin.math.sqrt

class SubjectSegmenterOptions private constructor(internal val confidenceMask: Boolean) {
    class Builder {
        private var confidenceMask = false

        fun enableForegroundConfidenceMask() = apply { confidenceMask = true }
        fun build() = SubjectSegmenterOptions(confidenceMask)
    }
}

class SubjectSegmentationResult internal constructor(
    /** One confidence (0..1) per pixel of the input image, row by row; null unless the options ask for it. */
    val foregroundConfidenceMask: FloatBuffer?,
)

object SubjectSegmentation {
    @JvmStatic
    fun getClient(options: SubjectSegmenterOptions) = SubjectSegmenter(options)
}

class SubjectSegmenter internal constructor(private val options: SubjectSegmenterOptions) : OptionalModuleApi, Closeable {
    @Volatile private var closed = false

    override fun getOptionalFeatures(): Array<Feature> = emptyArray()

    fun process(image: InputImage): Task<SubjectSegmentationResult> = Tasks.call(executor) {
        if (closed) throw MlKitException("This segmenter is already closed!", MlKitException.UNAVAILABLE)
        val bitmap = image.bitmapInternal
            ?: throw MlKitException("Only bitmap input images are supported", MlKitException.INVALID_ARGUMENT)
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        SubjectSegmentationResult(if (options.confidenceMask) confidences(pixels, w, h) else null)
    }

    override fun close() {
        closed = true
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor { Thread(it, "SubjectSegmentation").apply { isDaemon = true } }

        /** Distances below NEAR are background (0), above FAR foreground (1), linear between. */
        const val NEAR = 24f
        const val FAR = 72f

        fun confidences(pixels: IntArray, w: Int, h: Int): FloatBuffer {
            val border = (0 until w).flatMap { listOf(pixels[it], pixels[(h - 1) * w + it]) } +
                (0 until h).flatMap { listOf(pixels[it * w], pixels[it * w + w - 1]) }
            // Border colours grouped by their top four bits per channel; a group with a twentieth of the border is
            // background, taken as its mean colour.
            val background = border.groupBy { (it shr 4) and 0x0F0F0F }.values
                .filter { it.size * 20 >= border.size }
                .map { group -> FloatArray(3) { c -> group.map { (it shr (16 - 8 * c)) and 0xFF }.average().toFloat() } }
            val mask = FloatBuffer.allocate(w * h)
            for (c in pixels) {
                val distance = background.minOfOrNull { (r0, g0, b0) ->
                    val dr = Color.red(c) - r0
                    val dg = Color.green(c) - g0
                    val db = Color.blue(c) - b0
                    sqrt(dr * dr + dg * dg + db * db)
                } ?: FAR
                mask.put(((distance - NEAR) / (FAR - NEAR)).coerceIn(0f, 1f))
            }
            mask.rewind()
            return mask
        }
    }
}
