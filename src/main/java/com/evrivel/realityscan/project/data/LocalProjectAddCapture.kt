package com.evrivel.realityscan.project.data

import android.graphics.Bitmap
import app.camera4.CameraCalibration
import app.camera5.MaskSegmenter
import com.bumptech.glide.e_2
import com.evrivel.realityscan.util.BitmapWriter
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

// LocalProject.addCapture, kept apart from LocalProject until the bitmap writer and mask segmenter
// it uses are in the build.

suspend fun LocalProject.addCapture(
    captureId: String,
    image: Bitmap,
    transform: File?,
    calibration: CameraCalibration?,
    allowMlUsage: Boolean,
    autoCapture: Boolean,
    writeBitmap: BitmapWriter,
    rotation: Int,
    forceJpeg: Boolean,
    segmenter: MaskSegmenter?,
    maskFullRes: Boolean,
    gravityRotation: Int
) {
    val scaledImage: Bitmap = e_2.c(image, 512)
    val thumbnail: Bitmap = e_2.a(scaledImage, rotation, true)

    val mask: Bitmap? = if (segmenter == null) {
        null
    } else {
        // With maskFullRes the full image is segmented with its rotation. Otherwise the
        // thumbnail is segmented at rotation 0, the same rotation it is written with below.
        val maskSource = if (maskFullRes) image else thumbnail
        val maskRotation = if (maskFullRes) rotation else 0
        segmenter.segment(InputImage.fromBitmap(maskSource, maskRotation))
    }

    val imageExtension = captureMutex.withLock {
        // HEIF is used only when JPEG is not forced and the writer supports it. The stored
        // extension comes from the file actually written.
        val extension = if (!forceJpeg && writeBitmap.supportsHeif) "heif" else "jpg"
        val imageFile = writeBitmap.write(image, File(directory, "$captureId.$extension"), rotation)

        if (transform != null) {
            val rawFile = File(directory, "$captureId.dng")
            // Throws IllegalStateException when the rename fails. The capture is then never
            // recorded, though the image file already written stays on disk.
            check(transform.renameTo(rawFile)) { "Failed to move RAW image from $transform to $rawFile" }
        }

        writeBitmap.write(thumbnail, File(directory, "${captureId}_thumb.jpg"), 0)

        if (mask != null) {
            writeBitmap.write(mask, File(directory, "$captureId.mask.png"), 0)
        }

        if (calibration != null) {
            withContext(Dispatchers.IO) {
                writeXmpSidecar(directory, captureId, calibration)
            }
        }

        withContext(Dispatchers.IO) {
            // While extras is null the calibration is not kept here.
            extras?.put(captureId, calibration)
        }

        imageFile.extension
    }

    // The thumbnail is recycled only after all writes that use it, so it must not be touched
    // later.
    thumbnail.recycle()

    val capture = LocalProjectDataCapture(
        captureId,
        imageExtension,
        allowMlUsage,
        autoCapture,
        if (gravityRotation == 0) null else gravityRotation,
        mask != null,
        transform != null,
        false,
        false
    )

    mutexHolder.mutex.withLock {
        // Holding every read permit keeps readers out while the captures change
        withContext(NonCancellable) {
            // NonCancellable keeps this loop from stopping partway. The finally below only
            // covers the try, so permits taken before a cancellation would never be released.
            repeat(100) { mutexHolder.semaphore.acquire() }
        }
        try {
            projectData.captures[capture.id] = capture
        } finally {
            // Releases exactly as many permits as were acquired, even if the put throws, so
            // readers are not locked out afterwards.
            repeat(100) { mutexHolder.semaphore.release() }
        }
    }

    captureCount.incrementAndGet()
    // anyWithMask stays true once any capture has a mask.
    anyWithMask = anyWithMask || capture.withMask!!

    // Only this notification carries the calibration. getCapture and the list methods build
    // Capture with null.
    notifyListeners(CaptureAdded(Capture(this, capture, calibration)))
    flushChanges()
}
