package com.bumptech.glide

import android.graphics.Bitmap
import android.graphics.Matrix

/** The app's bitmap helpers (rotate, scale down), under the name the callers import them by. */
object e_2 {
    /**
     * [bitmap] turned clockwise by [degrees]. A multiple of 360 gives the bitmap itself; otherwise a new bitmap, and
     * with [recycle] the source is recycled.
     */
    @JvmStatic
    fun a(bitmap: Bitmap, degrees: Int, recycle: Boolean): Bitmap {
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (recycle && rotated !== bitmap) bitmap.recycle()
        return rotated
    }

    /** A new bitmap whose longer side is at most [maxSide], in the proportions of [bitmap]. */
    @JvmStatic
    fun c(bitmap: Bitmap, maxSide: Int): Bitmap {
        val scale = minOf(1f, maxSide.toFloat() / maxOf(bitmap.width, bitmap.height))
        val scaled = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
        return if (scaled === bitmap) bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true) else scaled
    }
}
