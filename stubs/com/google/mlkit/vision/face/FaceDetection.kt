/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served on Maven Central): the client and
 * the faces it finds, with the members the app calls. It looks for skin: a compact patch of skin-coloured pixels
 * (YCbCr skin range) large enough to be a face, so it finds nothing unless the image holds one.
 */
package com.google.mlkit.vision.face

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import java.util.ArrayDeque
import java.util.concurrent.Executors

class Face internal constructor(val boundingBox: Rect)

object FaceDetection {
    @JvmStatic
    fun getClient(): FaceDetector = FaceDetector()
}

class FaceDetector internal constructor() : Closeable {
    @Volatile private var closed = false

    fun process(image: InputImage): Task<List<Face>> = Tasks.call(executor) {
        if (closed) throw MlKitException("This detector is already closed!", MlKitException.UNAVAILABLE)
        val bitmap = image.bitmapInternal
            ?: throw MlKitException("Only bitmap input images are supported", MlKitException.INVALID_ARGUMENT)
        detect(bitmap).map { Face(upright(it, bitmap.width, bitmap.height, image.rotationDegrees)) }
    }

    override fun close() {
        closed = true
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor { Thread(it, "FaceDetection").apply { isDaemon = true } }

        /** Skin in YCbCr: not too dark, Cb in 77..127 and Cr in 133..173. */
        fun isSkin(c: Int): Boolean {
            val r = Color.red(c); val g = Color.green(c); val b = Color.blue(c)
            val y = 0.299f * r + 0.587f * g + 0.114f * b
            val cb = 128f - 0.168736f * r - 0.331264f * g + 0.5f * b
            val cr = 128f + 0.5f * r - 0.418688f * g - 0.081312f * b
            return y > 40f && cb in 77f..127f && cr in 133f..173f
        }

        /** Skin patches on a grid of about 200 cells along the long side that fill their box like a face does. */
        fun detect(bitmap: Bitmap): List<Rect> {
            val step = maxOf(1, maxOf(bitmap.width, bitmap.height) / 200)
            val gw = bitmap.width / step
            val gh = bitmap.height / step
            val skin = BooleanArray(gw * gh) { isSkin(bitmap.getPixel((it % gw) * step, (it / gw) * step)) }
            val seen = BooleanArray(gw * gh)
            val faces = ArrayList<Rect>()
            for (start in skin.indices) {
                if (!skin[start] || seen[start]) continue
                var count = 0
                var left = gw; var top = gh; var right = 0; var bottom = 0
                val queue = ArrayDeque<Int>()
                queue.add(start)
                seen[start] = true
                while (queue.isNotEmpty()) {
                    val i = queue.poll()!!
                    val x = i % gw
                    val y = i / gw
                    count++
                    left = minOf(left, x); top = minOf(top, y); right = maxOf(right, x); bottom = maxOf(bottom, y)
                    for ((nx, ny) in listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                        if (nx < 0 || ny < 0 || nx >= gw || ny >= gh) continue
                        val n = ny * gw + nx
                        if (skin[n] && !seen[n]) {
                            seen[n] = true
                            queue.add(n)
                        }
                    }
                }
                val w = right - left + 1
                val h = bottom - top + 1
                val compact = w <= 2 * h && h <= 2 * w && count >= w * h * 0.4f
                if (count >= gw * gh / 500 && count >= 16 && compact) {
                    faces += Rect(left * step, top * step, (right + 1) * step, (bottom + 1) * step)
                }
            }
            return faces
        }

        /** [box] in the image turned upright by [rotation] degrees clockwise. */
        fun upright(box: Rect, w: Int, h: Int, rotation: Int) = when (rotation) {
            90 -> Rect(h - box.bottom, box.left, h - box.top, box.right)
            180 -> Rect(w - box.right, h - box.bottom, w - box.left, h - box.top)
            270 -> Rect(box.top, w - box.right, box.bottom, w - box.left)
            else -> box
        }
    }
}
