/*
 * Helpers for a LocalProject: they create temporary directories and zip files under its temp
 * folder, save its data as JSON, measure its disk size, mark it for deletion, and lazily decode
 * bounding boxes and a binary point cloud into fields on the project. Each loader reads its file
 * only while the matching field is null, so those fields act as caches. Setting a field back to
 * null, as deleteThumbnail and deleteCrop do, makes the next call read from disk again. Size
 * changes, point-cloud removal and crop removal are reported through project.notifyListeners.
 */
package com.evrivel.realityscan.project.data

import android.util.Log
import com.evrivel.realityscan.model.BoundingBox
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import com.google.gson.JsonIOException
import app.capture2.BoundingBoxConverter
import app.camera4.PointCloud
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.util.Date
import java.util.EnumSet

internal fun createTempDir(project: LocalProject): File {

    // createTempFile reserves a unique name and delete frees it, so mkdir can create a directory
    // under that name; if mkdir returns false, an IOException is thrown.
    val tempDir = File.createTempFile("modelDir", "", project.tempDir).also(File::delete)
    if (tempDir.mkdir().not()) {
        throw IOException("Unable to create temporary directory $tempDir.")
    }

    return tempDir
}

internal fun save(project: LocalProject) {
    val data = project.projectData

    val folder = project.directory
    if (folder.exists().not()) {
        Log.w("LocalProject", "Project ${data.id} not saved because " +
            "folder $folder doesn't exist")
        return
    }
    try {
        val file = File(folder, "project.json")
        // The JSON is written to a separate file first and then renamed over project.json, so
        // project.json is replaced only after serialization has finished.
        val tempFile = File.createTempFile("save", null, project.tempDir)

        FileWriter(tempFile).use {
            LocalProject.gson.toJson(data, LocalProjectData::class.java, it)
        }
        if (tempFile.renameTo(file).not()) {
            throw IOException("Failed to move $tempFile to $file")
        }
    } catch (exception: JsonIOException) {
        Log.e("LocalProject", "Failed to save project ${data.id}", exception)
        h0_2.a().b(exception)
    } catch (exception: IOException) {
        Log.e("LocalProject", "Failed to save project ${data.id}", exception)
        h0_2.a().b(exception)
    }
}

internal fun calculateCurrentSize(project: LocalProject) {
    val tempDir = File(project.directory, ".temp")
    // Sum of all file sizes in the project folder, skipping the temporary folder
    val length = project.directory
        .walk()
        .onEnter { it != tempDir }
        .filter { it.isFile }
        .map { it.length() }
        .sum()

    // Listeners are notified only when the measured total differs from the stored sizeBytes.
    if (length != project.sizeBytes) {
        project.sizeBytes = length
        project.notifyListeners(
            PropertyChanged(EnumSet.of(LocalProjectAction.Property.SizeBytes)),
        )
    }
}

internal fun markForDeletion(project: LocalProject) {
    Log.i("LocalProject", "Marking project project ${project.projectData.id} (folder ${project.directory})" +
        " for deletion")
    // The empty .delete file is a marker in the project folder. After creating it, the pending
    // save is cancelled, listeners are dropped under the list's monitor and the cache is reset.
    File(project.directory, ".delete").createNewFile()
    project.scheduledSave?.cancel()
    synchronized(project.listeners) {
        project.listeners.clear()
    }
    project.resetCache()
}

/**
 * Returns the decoded model bounding box, or null if it's not present.
 */
internal suspend fun getModelBoxWithIo(project: LocalProject): BoundingBox? {

    val modelBoxFile = project.modelBoxFile
    // The file is parsed only while modelBox is null, so a decoded box is reused until something
    // clears the field.
    if ((project.modelBox == null) && modelBoxFile.exists()) {
        project.modelBox = LocalProject.gson.fromJson(
            modelBoxFile.readText(Charsets.UTF_8), BoundingBox::class.java)
    }

    return project.modelBox
}

/**
 * Returns a representation of the manual model bounding box if it's
 * present, or the automatic one. Can be null if both files are missing.
 */
internal suspend fun getDefaultBoundingBoxWithIO(
    project: LocalProject
): BoundingBox? {

    val autoBoxFile = project.autoBoxFile
    val manualBoxFile = project.manualBoxFile

    if ((project.manualBox == null) && manualBoxFile.exists()) {
        project.manualBox = BoundingBoxConverter.readBoundingBox(manualBoxFile)
    }

    // The automatic box is read only when there is no manual box, because a manual box takes
    // precedence in the result.
    if ((project.manualBox == null) && (project.autoBox == null) && autoBoxFile.exists()) {
        project.autoBox = BoundingBoxConverter.readBoundingBox(autoBoxFile)
    }

    return project.manualBox ?: project.autoBox
}

/**
 * Returns a representation of the point cloud, or null if the proper file
 * cannot be found.
 */
internal fun LocalProject.getPointCloudSize(): PointCloud? {

    if (thumbnailCache == null && pointCloudFile.exists()) {
        val chunks: Long = pointCloudFile.length() / 1024
        // A read-only mapping of the whole file stays usable after the RandomAccessFile is closed
        // by use.
        val mappedFile = RandomAccessFile(pointCloudFile, "r").use { file ->
            val channel = file.channel
            channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
        }
        val (version: Int, data: ByteBuffer) = mappedFile.run {
            // The mark at position 0 lets every reset() return to the start of the file.
            mark()

            // An optional "RSv<version>," header precedes the data; without it the version is 0.
            if (remaining() > 3) {
                "RSv".toByteArray(Charsets.UTF_8).forEach {
                    if (get() != it) {
                        reset()

                        return@run 0 to this
                    }
                }

                val digits = ArrayList<Byte>()
                // Up to 10 bytes after "RSv" are scanned for the comma. For "RSv1,…" the digits
                // are "1", so the version is 1 and slice() starts right after the comma. Digits
                // that are not numeric make toInt throw NumberFormatException.
                var maxDigitsLeft = 10
                while (position() < limit() && maxDigitsLeft-- > 0) {
                    val b = get()

                    if (b == ','.code.toByte()) {
                        val version = String(digits.toByteArray(), Charsets.UTF_8)
                        return@run version.toInt() to slice()
                    }
                    digits.add(b)
                }

                // No comma was found within 10 bytes, so the error message shows up to the first
                // 10 bytes of the file as text.
                reset()

                val prefix = try {
                    ByteArray(minOf(10, remaining())).also {
                        get(it)
                    }.toString(Charsets.UTF_8)
                } catch (e: Exception) {
                    throw IllegalArgumentException("Invalid version header")
                } finally {
                    reset()
                }

                throw IllegalArgumentException("Invalid version header: $prefix")
            }

            // Data of 3 bytes or fewer skips the header check and is treated as version 0.
            reset()

            0 to this
        }
        Log.i("PointCloudConverter", "Decoding point cloud data, version=$version")

        // A file that holds only a header yields an empty point cloud.
        thumbnailCache = if (data.hasRemaining().not()) {
            PointCloud(FloatArray(0))
        } else {
            val bytesPerPoint = when (version) {
                // Four floats and three bytes
                0 -> 4 * 4 + 1 * 3

                // Four floats, three bytes and one padding byte
                1 -> 4 * 4 + 1 * 3 + 1

                else -> throw IllegalArgumentException("Invalid camera input version: $version")
            }

            // A trailing partial record is ignored. In version 1 a record is 20 bytes, so 45 bytes
            // give 2 points and the last 5 bytes are unused.
            val count = data.remaining() / bytesPerPoint

            val src = data.order(ByteOrder.LITTLE_ENDIAN)

            // Each point takes 7 floats: four from the stored floats, followed by three colour
            // bytes.
            FloatArray(count * 7).let { dst ->
                fun mapByte() = src.get().toUByte().toUInt().toFloat() / 255f

                for (i in 0 until count) {
                    val base = i * 7
                    dst[base + 0] = src.float
                    // The second stored coordinate goes negated into the third slot
                    dst[base + 2] = -src.float
                    // The stored order a, b, c therefore ends up as a, c, -b.
                    dst[base + 1] = src.float
                    dst[base + 3] = src.float
                    dst[base + 4] = mapByte()
                    dst[base + 5] = mapByte()
                    dst[base + 6] = mapByte()

                    if (version == 1) {
                        src.get() // padding byte
                    }
                }

                PointCloud(dst)
            }
        }
    }

    return thumbnailCache
}

/**
 * The zip is created inside the project's temp folder, which calculateCurrentSize leaves out of
 * the size total.
 */
internal fun generateTempFile(project: LocalProject): File =
    File.createTempFile("postProcessModel", ".zip", project.tempDir)

internal fun generateShareFile(project: LocalProject): File =
    File.createTempFile("shareModel", ".zip", project.tempDir)

internal fun deleteThumbnail(project: LocalProject) {
    if (project.pointCloudFile.exists()) {
        project.pointCloudFile.delete()
    }

    // Listeners hear about the removal only if a decoded point cloud was cached.
    if (project.thumbnailCache != null) {
        project.thumbnailCache = null
        project.notifyListeners(PointCloudUpdate(null))
    }
}

internal fun deleteCrop(project: LocalProject) {

    // Checked before deleting, so ModelBoundingBoxChanged fires only when a crop really went away.
    val hadCrop = project.hasModelBox()
    project.modelBoxFile.let {
        if (it.exists()) {
            it.delete()
        }
    }

    // The cached box is cleared too; otherwise getModelBoxWithIo would keep returning the deleted
    // crop.
    project.modelBox = null
    project.lastCropTimestamp = Date()

    project.flushChanges()

    if (hadCrop != project.hasModelBox()) {
        project.notifyListeners(ModelBoundingBoxChanged(null, false))
    }

}
