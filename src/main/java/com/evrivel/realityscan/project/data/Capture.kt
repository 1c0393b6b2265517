/*
 * Wraps one capture record of a local project. It derives file paths in the project directory from
 * the capture id and reports alignment state. A calibration passed in is used as is; otherwise it
 * is parsed from the XMP sidecar.
 */
package com.evrivel.realityscan.project.data

import app.camera4.CameraCalibration
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Capture(
    val project: LocalProject,
    val capture: LocalProjectDataCapture,
    private val alignment: CameraCalibration?,
) {
    val imageFile: File = File(project.directory, "${capture.id}.${capture.imageExtension}")
    val thumbnailFile: File = File(project.directory, "${capture.id}_thumb.jpg")

    val alignStatus: CaptureAlign
        get() = when {
            // An entry in the project's extras keyed by this id means Success; null extras gives
            // Fail.
            !capture.alignAttempted -> CaptureAlign.NotAttempted
            project.extras?.containsKey(capture.id) == true -> CaptureAlign.Success
            else -> CaptureAlign.Fail
        }

    /**
     * Without a supplied calibration, every call parses the sidecar again on the IO dispatcher.
     */
    suspend fun resolveAlignment(): CameraCalibration? = alignment ?: withContext(Dispatchers.IO) {
        XmpSidecarParser(this@Capture)()
    }

    val maskFile: File?
        get() {
            val exists = File(project.directory, "${capture.id}.mask.png")
            // A stored false returns null even if the file exists; only null checks the disk.
            val maskExists = capture.withMask ?: exists.exists()
            return if (maskExists) exists else null
        }

    val rawFile: File?
        get() {
            val exists = File(project.directory, "${capture.id}.dng")
            val rawExists = capture.withRaw ?: exists.exists()
            return if (rawExists) exists else null
        }

    val xmpFile: File get() = File(project.directory, "${capture.id}.xmp")

    override fun toString(): String {
        return "Capture(id=${capture.id}, type=${capture.imageExtension}, synced=${capture.synced}, align=${alignStatus}, allowMlUsage=${capture.allowMlUsage == true}, autoCapture=${capture.autoCapture == true}, deleted=${capture.deleted})"
    }
}
