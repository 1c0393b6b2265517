/*
 * Feeds YuvBitmapConverter a hand-built 4x2 YUV_420_888 Image laid out as a camera delivers it,
 * then checks the size and colours of the resulting bitmap. U and V planes share one interleaved
 * byte array offset by one byte, so the converter must honour pixel stride rather than assume
 * separate planes.
 */
package com.evrivel.realityscan.util

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.Image
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.ByteBuffer

/** Conversion of the AR camera's YUV images to bitmaps for the captures. */
@RunWith(RobolectricTestRunner::class)
class YuvBitmapConverterTest {
    /** A 4x2 YUV_420_888 image in a camera's layout: a Y plane, then interleaved chroma (pixel stride 2). */
    private class CameraImage(y: ByteArray, uv: ByteArray) : Image() {
        /**
         * U starts at byte 0 and V at byte 1 of the same array, both with pixel stride 2, so U
         * sits at even indexes and V at odd ones. One chroma row of two samples serves the whole
         * 4x2 image.
         */
        private val planes = arrayOf<Plane>(
            plane(ByteBuffer.wrap(y), 4, 1),
            plane(ByteBuffer.wrap(uv), 4, 2),
            plane(ByteBuffer.wrap(uv, 1, uv.size - 1).slice(), 4, 2))

        init {
            mIsImageValid = true
        }

        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = 4
        override fun getHeight() = 2
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = planes
        override fun close() {}

        private fun plane(buffer: ByteBuffer, rowStride: Int, pixelStride: Int) = object : Plane() {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = pixelStride
            // duplicate gives each caller its own position and limit, so reading a plane never
            // consumes it for the next reader.
            override fun getBuffer() = buffer.duplicate()
        }
    }

    @Test
    fun yuvImageBecomesItsColours() = runBlocking<Unit> {
        // Left half grey (Y 128, no chroma), right half pure red (Y 76, U 85, V 255).
        val y = byteArrayOf(128.toByte(), 128.toByte(), 76, 76, 128.toByte(), 128.toByte(), 76, 76)
        // The first pair (U 128, V 128) covers columns 0–1 of both rows and the second pair (U 85,
        // V 255) covers columns 2–3.
        val uv = byteArrayOf(128.toByte(), 128.toByte(), 85, 255.toByte())

        val bitmap = YuvBitmapConverter(RuntimeEnvironment.getApplication()).toBitmap(CameraImage(y, uv))

        assertEquals(4, bitmap.width)
        assertEquals(2, bitmap.height)
        // Bottom-left pixel: Y 128 with neutral chroma converts to exactly 128 in every channel.
        assertEquals(Color.rgb(128, 128, 128), bitmap.getPixel(0, 1))
        val red = bitmap.getPixel(3, 0)
        // A tolerance of 2 allows for rounding in the YUV-to-RGB conversion.
        assertEquals(254f, Color.red(red).toFloat(), 2f)
        assertEquals(0f, Color.green(red).toFloat(), 2f)
        assertEquals(0f, Color.blue(red).toFloat(), 2f)
    }
}
