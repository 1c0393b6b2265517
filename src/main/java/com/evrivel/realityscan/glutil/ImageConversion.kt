package com.evrivel.realityscan.glutil

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image

/** Conversion of camera images to bitmaps. */
object ImageConversion {
    /**
     * The crop of a YUV_420_888 [image] as an ARGB bitmap (full-range BT.601, as cameras write it). Any row and
     * pixel strides are read, so planar and interleaved chroma both work.
     */
    fun toBitmap(image: Image): Bitmap {
        require(image.format == ImageFormat.YUV_420_888) { "Invalid image format: " + image.format }
        val crop = image.cropRect
        val (yPlane, uPlane, vPlane) = image.planes
        val y = yPlane.buffer
        val u = uPlane.buffer
        val v = vPlane.buffer
        val w = crop.width()
        val h = crop.height()
        val pixels = IntArray(w * h)
        for (row in 0 until h) {
            val sy = crop.top + row
            for (col in 0 until w) {
                val sx = crop.left + col
                val luma = y.get(sy * yPlane.rowStride + sx * yPlane.pixelStride).toInt() and 0xFF
                val cb = (u.get((sy / 2) * uPlane.rowStride + (sx / 2) * uPlane.pixelStride).toInt() and 0xFF) - 128
                val cr = (v.get((sy / 2) * vPlane.rowStride + (sx / 2) * vPlane.pixelStride).toInt() and 0xFF) - 128
                val r = (luma + 1.402f * cr).toInt().coerceIn(0, 255)
                val g = (luma - 0.344136f * cb - 0.714136f * cr).toInt().coerceIn(0, 255)
                val b = (luma + 1.772f * cb).toInt().coerceIn(0, 255)
                pixels[row * w + col] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
