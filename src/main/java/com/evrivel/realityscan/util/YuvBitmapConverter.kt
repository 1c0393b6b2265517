/*
 * Converts YUV_420_888 camera frames to ARGB bitmaps. toBitmap sends frames from the listed
 * devices through convertToBitmap and all others to ImageConversion.toBitmap on the Default
 * dispatcher. convertToBitmap holds a mutex while it lazily builds the RenderScript objects and
 * buffers, repacks the three planes into one NV21 array on the IO dispatcher and rejects an
 * all-zero result. It then runs the YUV-to-RGB intrinsic into the caller's bitmap.
 */
package com.evrivel.realityscan.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import com.evrivel.realityscan.glutil.ImageConversion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer

class YuvBitmapConverter(private val context: Context) {
    companion object {
        // On these devices the U and V planes are read in swapped order.
        val isXiaomiDevice = arrayOf(
            "Xiaomi M2007J20CG",
            "Xiaomi M2101K7AG",
            "Xiaomi M2003J6A1G",
            "Xiaomi M2003J6CI",
            "Xiaomi M2003J6B1I",
            "Xiaomi M2003J6B2G",
        ).contains(Build.MANUFACTURER + " " + Build.MODEL)

        /**
         * These indices drive the packing loop below: on the listed devices plane 2 fills the U
         * slots and plane 1 the V slots.
         */
        val uPlaneIndex = if (isXiaomiDevice) 2 else 1
        val vPlaneIndex = if (isXiaomiDevice) 1 else 2
    }

    private lateinit var rs: RenderScript
    private lateinit var scriptYuvToRgb: ScriptIntrinsicYuvToRGB
    /**
     * Sized once from the first image's crop rectangle and reused for every later frame, as is
     * inputAllocation, so all frames must share that crop size.
     */
    private lateinit var nv21Array: ByteArray
    private lateinit var inputAllocation: Allocation

    /**
     * Serialises conversions, since every call writes into the same nv21Array and inputAllocation.
     */
    private val workDispatcher = Mutex()

    private var pixelCount = -1

    suspend fun convertToBitmap(image: Image, outputBitmap: Bitmap) = workDispatcher.withLock {
        if (!this::rs.isInitialized) {
            rs = RenderScript.create(context)
            scriptYuvToRgb = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs))
        }
        if (!this::nv21Array.isInitialized) {
            pixelCount = image.cropRect.width() * image.cropRect.height()
            // getBitsPerPixel returns 12 for NV21, so the division by 8 gives 1.5 bytes per pixel:
            // a 640x480 crop gives 307200 pixels and a 460800-byte array.
            val bytesPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21)
            nv21Array = ByteArray(pixelCount * bytesPerPixel / 8)
        }
        if (!this::inputAllocation.isInitialized) {
            val yuvType = Type.Builder(rs, Element.YUV(rs))
                .setYuvFormat(ImageFormat.NV21)
                .setX(image.cropRect.width())
                .setY(image.cropRect.height())
                .create()
            inputAllocation = Allocation.createTyped(rs, yuvType)
        }
        // Created per call for the given bitmap and destroyed in the finally block, whatever the
        // outcome.
        val outputAllocation = Allocation.createFromBitmap(rs, outputBitmap)
        try { withContext(Dispatchers.IO) {
            val data: ByteArray = nv21Array
            require(image.format == ImageFormat.YUV_420_888) { "Invalid image format: " + image.format }
            val crop = image.cropRect
            check(image.planes.size == 3) { "Invalid number of planes: " + image.planes.size }
            check(image.planes[0].pixelStride == 1) { "Y-plane is interleaved: pixelStride=" + image.planes[0].pixelStride }
            check(image.planes[1].rowStride == image.planes[2].rowStride) {
                "Mismatch in row stride: U=" +
                        image.planes[1].rowStride + ", V=" +
                        image.planes[2].rowStride
            }
            check(image.planes[1].pixelStride == image.planes[2].pixelStride) {
                "Mismatch in pixel stride: U=" +
                        image.planes[1].pixelStride + ", V=" +
                        image.planes[2].pixelStride
            }
            var outputStride = 1
            for (i in image.planes.indices) {
                val plane = image.planes[i]
                // NV21 layout: full Y plane, then interleaved V and U samples
                var offset: Int
                when (i) {
                    0 -> {
                        offset = 0
                        outputStride = 1
                    }
                    // With a 640x480 crop, V bytes land at 307200, 307202, … and U bytes at
                    // 307201, 307203, …, each chroma plane filling every other byte.
                    uPlaneIndex -> {
                        offset = pixelCount + 1
                        outputStride = 2
                    }
                    vPlaneIndex -> {
                        offset = pixelCount
                        outputStride = 2
                    }
                    else -> throw IllegalStateException()
                }
                val buffer: ByteBuffer = plane.buffer
                val rowStride: Int = plane.rowStride
                val pixelStride: Int = plane.pixelStride
                val rect = if (i == 0) {
                    crop
                } else {
                    // Chroma planes are subsampled by two in each direction, so the crop
                    // coordinates are halved.
                    val left: Int = crop.left / 2
                    val top: Int = crop.top / 2
                    val right: Int = crop.right / 2
                    val bottom: Int = crop.bottom / 2
                    Rect(left, top, right, bottom)
                }
                val w: Int = rect.width()
                val h: Int = rect.height()
                // Only the Y plane takes the whole-row copy. An interleaved row reads
                // (w-1)*pixelStride+1 bytes, stopping at its last sample; for example, w=320 with
                // pixelStride 2 reads 639 bytes.
                val length = if (pixelStride == 1 && outputStride == 1) {
                    w
                } else {
                    (w - 1) * pixelStride + 1
                }
                if (pixelStride == 1 && outputStride == 1) {
                    for (row in 0 until h) {
                        val bufferOffset = (rect.top + row) * rowStride + rect.left * pixelStride
                        buffer.position(bufferOffset)
                        buffer[data, offset, length]
                        offset += length
                    }
                } else {
                    // Holds one source row, from which every pixelStride-th byte is copied into
                    // data at outputStride spacing.
                    val outputBuffer = ByteArray(plane.rowStride)
                    for (row in 0 until h) {
                        val bufferOffset = (rect.top + row) * rowStride + rect.left * pixelStride
                        buffer.position(bufferOffset)
                        buffer[outputBuffer, 0, length]
                        var pos = 0
                        for (col in 0 until w) {
                            data[offset] = outputBuffer[pos]
                            offset += outputStride
                            pos += pixelStride
                        }
                    }
                }
            }
            // Scans only until the first non-zero byte; a frame whose packed bytes are all zero
            // fails the require below with IllegalArgumentException.
            var emptyCheckPassed = false
            for (byte in data) {
                if (byte != 0.toByte()) {
                    emptyCheckPassed = true
                    break
                }
            }
            require(emptyCheckPassed) {
                ("Invalid image data (all zeros); size=" + image.width + "x" + image.height
                        + ", cropRect=" + image.cropRect
                        + ", pixelCount=" + pixelCount)
            }
            // The packed NV21 bytes go to the input allocation, the intrinsic writes four-byte
            // pixels into outputAllocation, and those are copied into the caller's bitmap.
            inputAllocation.copyFrom(nv21Array)
            scriptYuvToRgb.setInput(inputAllocation)
            scriptYuvToRgb.forEach(outputAllocation)
            outputAllocation.copyTo(outputBitmap)
        } } finally {
            outputAllocation.destroy()
        }
    }

    /**
     * On the listed devices the new bitmap is ARGB_8888 at crop size, matching the intrinsic's
     * four-byte U8_4 output element.
     */
    suspend fun toBitmap(image: Image) =
        if (isXiaomiDevice) {
            // Create output bitmap.
            val bitmap = Bitmap.createBitmap(image.cropRect.width(), image.cropRect.height(), Bitmap.Config.ARGB_8888)
            convertToBitmap(image, bitmap)
            bitmap
        } else {
            withContext(Dispatchers.Default) {
                ImageConversion.toBitmap(image)
            }
        }
}
