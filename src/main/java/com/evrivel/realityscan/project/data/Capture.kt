package com.evrivel.realityscan.project.data

import alignment.AlignmentResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Capture(
    val project: LocalProject,
    val data: LocalProjectDataCapture,
    private val alignment: AlignmentResult?,
) {
    val imageFile: File = File(project.directory, "${data.id}.${data.imageExtension}")
    val thumbnailFile: File = File(project.directory, "${data.id}_thumb.jpg")

    val alignStatus: CaptureAlign
        get() = when {
            !data.alignAttempted -> CaptureAlign.NotAttempted
            // Alignment counts as successful only when the project extras hold an entry keyed by
            // this capture's id.
            project.extras?.containsKey(data.id) == true -> CaptureAlign.Success
            else -> CaptureAlign.Fail
        }

    /**
     * Parses the XMP sidecar on IO on every call when no alignment was given.
     */
    suspend fun resolveAlignment(): AlignmentResult? = alignment ?: withContext(Dispatchers.IO) {
        parseXmpSidecar(this@Capture)
    }

    fun getMaskFile(): File? {
        val exists = File(project.directory, "${data.id}.mask.png")
        // A non-null withMask flag decides on its own; only null falls back to checking the disk.
        val maskExists = data.withMask ?: exists.exists()
        return if (maskExists) exists else null
    }

    fun getRawFile(): File? {
        val exists = File(project.directory, "${data.id}.dng")
        val rawExists = data.withRaw ?: exists.exists()
        return if (rawExists) exists else null
    }

    fun getXmpFile(): File = File(project.directory, "${data.id}.xmp")

    override fun toString(): String {
        return "Capture(id=${data.id}, type=${data.imageExtension}, synced=${data.synced}, align=${alignStatus}, allowMlUsage=${data.allowMlUsage == true}, autoCapture=${data.autoCapture == true}, deleted=${data.deleted})"
    }
}
