/*
 * Glide transformation that lays a mask image file over each bitmap: the mask is decoded on first
 * use and kept in a field, then drawn in darken mode at half alpha onto a pooled copy of the
 * input. Cache key, equals and hashCode depend only on the mask file, so instances with the same
 * file count as one transformation.
 */
package com.evrivel.realityscan.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.Log
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.io.File
import java.security.MessageDigest

class MaskBitmapTransformation(val maskFile: File) : BitmapTransformation() {
    var mask: Bitmap? = null

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("mask_1:$maskFile".toByteArray(Charsets.UTF_8))
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // On a failed decode the input comes back unchanged and nothing is cached, so the next
        // call tries the decode again.
        val mask = mask ?: run {
            val loadedMask = BitmapFactory.decodeFile(maskFile.absolutePath)
            if (loadedMask != null) loadedMask
            else {
                Log.e(
                    "GlideBitmapMaskTransformation",
                    "Failed to decode mask bitmap from file: $maskFile"
                )
                return toTransform
            }
        }.also { this.mask = it }
        // The output keeps the input's own size and config; outWidth and outHeight are not used.
        val maskedBitmap = pool.get(toTransform.width, toTransform.height, toTransform.config)
        val rect = Rect(0, 0, maskedBitmap.width, maskedBitmap.height)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DARKEN)
            alpha = 127
        }
        Canvas(maskedBitmap).apply {
            drawBitmap(toTransform, null, rect, null)
            // Both draws fill the same rect, so a mask of another size is stretched to fit the
            // input.
            drawBitmap(mask!!, null, rect, paint)
        }
        return maskedBitmap
    }

    override fun equals(other: Any?) = other is MaskBitmapTransformation && maskFile == other.maskFile
    override fun hashCode(): Int {
        return maskFile.hashCode()
    }
}
