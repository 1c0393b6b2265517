package com.evrivel.realityscan.util

import android.graphics.Bitmap
import java.security.MessageDigest
import java.util.Objects

class RotateTransformation(val degrees: Float) : x5.d_2() {
    override fun a(messageDigest: MessageDigest) {
        messageDigest.update("rotate$degrees".toByteArray(Charsets.UTF_8))
    }

    override fun c(
        pool: r5.a_2,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Degrees are truncated to an int, so 90.7 rotates by 90. The digest and equals still use
        // the full float.
        return com.bumptech.glide.e_2.b(toTransform, degrees.toInt(), false)
    }

    override fun equals(other: Any?) = other is RotateTransformation && other.degrees == degrees

    override fun hashCode(): Int {
        return Objects.hash("rotate$degrees")
    }
}
