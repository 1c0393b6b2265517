package com.evrivel.realityscan.util

import android.graphics.Bitmap
import android.media.MediaCodec
import android.os.Build
import android.util.Log
import android.graphics.Bitmap.CompressFormat
import com.bumptech.glide.e_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.TimeoutException
import kotlin.coroutines.coroutineContext

class BitmapWriter {
    companion object {
        // HEIF needs Android 9+
        private val heifSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    /**
     * Only gates the warning and report, so they happen once per instance. Each later heif write
     * still attempts HEIF first.
     */
    private var heifEnabled = heifSupported

    init {
        if (heifEnabled) {
            h0_2.a().d("heifAutoDisabled", false)
            h0_2.a().c("heifTook", "n/a")
        }
    }

    val lock = Any()

    /** HEIF is written while the device supports it and no HEIF write has failed. */
    val supportsHeif: Boolean get() = heifEnabled

    var scope: Any? = null
    var heifFallback = false

    /**
     * Writes [bitmap] turned by [rotation] degrees. Only the lowercase extensions heif, jpg and png
     * are accepted, so "JPG" throws. When HEIF falls back, the returned File differs from the argument.
     */
    suspend fun write(bitmap: Bitmap, file: File, rotation: Int): File =
        when (val ext = file.extension) {
            "heif" -> writeHeif(bitmap, file, rotation)
            "jpg" -> writeJpeg(bitmap, file, rotation)
            "png" -> writePng(bitmap, file, rotation)
            else -> throw IllegalArgumentException("Invalid file extension: $ext")
        }

    // Writes a HEIF file; on known encoder failures deletes it and writes a JPEG next to it instead.
    private suspend fun writeHeif(bitmap: Bitmap, file: File, rotation: Int): File {
        if (!heifSupported) {
            throw IllegalStateException("Writing heif is not supported")
        }
        val fallback = try {
            // The return inside try skips the fallback on success.
            return withContext(Dispatchers.IO) {
                bitmap.heif(file, rotation)
            }
        } catch (e: Exception) {
            // If the coroutine was cancelled during encoding, this throws instead of writing a
            // JPEG.
            coroutineContext.ensureActive()
            when (e) {
                is ImageProcessingException -> "compressionRatio"

                is MediaCodec.CodecException -> "codec"

                is TimeoutException -> "timeout"

                is NullPointerException -> "npe"

                else -> throw e
            }.also { fallback ->
                if (heifEnabled) {
                    Log.w("BitmapWriter", "Fallback from HEIF to JPEG because of $fallback", e)
                    h0_2.a().d("heifAutoDisabled.$fallback", true)
                    heifEnabled = false
                }
            }

        }

        // A failed delete is only logged, and the JPEG is still written beside it. For example,
        // scan.heif becomes scan.jpg.
        if (!file.delete()) {
            Log.w("BitmapWriter", "Failed to delete the original file: $file")
        }
        return writeJpeg(bitmap, File(file.parentFile, file.name.substringBeforeLast(".") + ".jpg"), rotation)
    }

    private suspend fun writeJpeg(bitmap: Bitmap, file: File, rotation: Int): File {
        val scaled = e_2.a(bitmap, rotation, false)
        withContext(Dispatchers.IO) {
            file.writeBitmap(scaled, Bitmap.CompressFormat.JPEG)
        }
        return file
    }

    private suspend fun writePng(bitmap: Bitmap, file: File, rotation: Int): File {
        val scaled = e_2.a(bitmap, rotation, false)
        withContext(Dispatchers.IO) {
            file.writeBitmap(scaled, Bitmap.CompressFormat.PNG)
        }
        return file
    }
}

/** Writes this bitmap to [file] in [format] at high quality. */
private fun File.writeBitmap(bitmap: Bitmap, format: CompressFormat) {
    outputStream().use { bitmap.compress(format, 95, it) }
}

/**
 * HEIF needs an encoder (androidx.heifwriter) that is not in the app; the failure makes the writer fall back to
 * JPEG for good.
 */
private fun Bitmap.heif(file: File, rotation: Int): File =
    throw ImageProcessingException("No HEIF encoder for $file", null)
