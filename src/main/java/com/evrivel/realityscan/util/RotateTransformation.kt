/*
 * Glide transformation that rotates each bitmap by a fixed angle through
 * TransformationUtils.rotateImage, ignoring the requested output size.
 */
package com.evrivel.realityscan.util

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest
import java.util.Objects

class RotateTransformation(val degrees: Float) : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("rotate$degrees".toByteArray(Charsets.UTF_8))
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // The angle is truncated to whole degrees, e.g. 89.9 becomes 89, while cache key and
        // equality use the exact float, so 89.9 and 89.5 give the same rotation under different
        // keys.
        return TransformationUtils.rotateImage(toTransform, degrees.toInt())
    }

    override fun equals(other: Any?) = other is RotateTransformation && other.degrees == degrees

    override fun hashCode(): Int {
        return Objects.hash("rotate$degrees")
    }
}
