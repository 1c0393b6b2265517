package com.evrivel.realityscan.util

import android.graphics.Bitmap
import android.media.MediaCodec
import android.os.Build
import android.util.Log
import camera2.HandlerHolder
import com.bumptech.glide.e_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.TimeoutException
import kotlin.coroutines.coroutineContext

internal class BitmapWriter {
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

    private val lock = Any()

    var scope: HandlerHolder? = null
    var heifFallback = false

    /**
     * Only the lowercase extensions heif, jpg and png are accepted, so "JPG" throws. When HEIF
     * falls back, the returned File differs from the argument.
     */
    suspend fun write(bitmap: Bitmap, file: File, quality: Int): File =
        when (val ext = file.extension) {
            "heif" -> writeHeif(bitmap, file, quality)
            "jpg" -> writeJpeg(bitmap, file, quality)
            "png" -> writePng(bitmap, file, quality)
            else -> throw IllegalArgumentException("Invalid file extension: $ext")
        }

    // Writes a HEIF file; on known encoder failures deletes it and writes a JPEG next to it instead.
    private suspend fun writeHeif(bitmap: Bitmap, file: File, quality: Int): File {
        if (!heifSupported) {
            throw IllegalStateException("Writing heif is not supported")
        }
        val fallback = try {
            // The return inside try skips the fallback on success.
            return withContext(Dispatchers.IO) {
                bitmap.heif(file, quality)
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
        return writeJpeg(bitmap, File(file.parentFile, file.name.substringBeforeLast(".") + ".jpg"), quality)
    }

    private suspend fun writeJpeg(bitmap: Bitmap, file: File, quality: Int): File {
        val scaled = e_2.a(bitmap, quality, false)
        withContext(Dispatchers.IO) {
            file.writeBitmap(scaled, Bitmap.CompressFormat.JPEG)
        }
        return file
    }

    private suspend fun writePng(bitmap: Bitmap, file: File, quality: Int): File {
        val scaled = e_2.a(bitmap, quality, false)
        withContext(Dispatchers.IO) {
            file.writeBitmap(scaled, Bitmap.CompressFormat.PNG)
        }
        return file
    }
}
