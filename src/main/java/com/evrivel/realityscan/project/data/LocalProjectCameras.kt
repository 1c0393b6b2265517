/*
 * Turns sfm.txt into a map of Camera2 objects keyed by camera name. An optional version header
 * picks the parser, and the JSON string list is cut into fixed-size slices, one per camera.
 * getCameras caches the result on the project, and runSfmCameraUpdate clears that cache first so
 * the file is read again.
 */
package com.evrivel.realityscan.project.data

import android.util.Log
import app.camera4.Camera2
import app.camera4.CameraCalibration
import app.capture2.CloseCameraContinuation
import app.capture2.LegacyPoseParser
import app.capture2.PoseParser
import app.capture2.StringListTypeToken
import com.google.gson.Gson
import shared.Camera2Parser
import java.io.File
import kotlin.math.min

// The sfm.txt camera reader of LocalProjectTask2.

private fun decodeCameras(sfmFile: File): Map<String, Camera2> {
    val text = sfmFile.readText(Charsets.UTF_8)

    // Get version prefix
    val (version, coded) =
        if (text.startsWith("RSv")) {
            val comma = text.indexOf(',')
            // A header such as "RSv2,..." has its comma at index 4, which gives version 2 and the
            // text after the comma. A missing comma, or one at index 10 or later, is rejected.
            if (comma == -1 || comma >= 10) {
                throw IllegalArgumentException("Invalid version header: " +
                    text.substring(0, min(10, text.length)))
            }
            val version = text.substring(3 until comma).toInt()
            version to text.substring(comma + 1)
        } else {
            0 to text
        }

    Log.i("CamerasConverter", "Decoding camera data, version=$version")

    val decoder: CloseCameraContinuation = when (version) {
        0 -> LegacyPoseParser(0)
        1 -> LegacyPoseParser(1)
        2 -> PoseParser()
        101 -> Camera2Parser(25)
        else -> throw IllegalArgumentException("Invalid camera input version: $version")
    }

    val list = ArrayList<Camera2>()
    val values = Gson().fromJson(coded, StringListTypeToken())
    // Values left over after the last full slice are dropped, and when two cameras share a name,
    // the later one wins in the map.
    val count = values.size / decoder.valueCount
    var currentPos = 0
    while (currentPos < count) {
        list.add(decoder.parse(values.subList(
            currentPos * decoder.valueCount,
            ++currentPos * decoder.valueCount)))
    }

    // Return map keyed by camera name
    return list.associateBy { it.name }
}

internal fun LocalProject.getCameras(): Map<String, Camera2>? {

    val sfmFile = sfmFile
    // Decoding runs only while nothing is cached; when the file is missing, the cached value is
    // returned even if it is null.
    if (cameras == null && sfmFile.exists()) {
        cameras = decodeCameras(sfmFile)
    }

    return this.cameras
}

/**
 * Reads sfm.txt anew and marks each capture it holds a camera for as aligned (extras, by capture id); the cameras, or
 * null without sfm.txt.
 */
internal fun LocalProject.runSfmCameraUpdate(): Map<String, Camera2>? {
    cameras = null
    val map = getCameras()
    extras = map?.keys?.associateWithTo(LinkedHashMap<String, CameraCalibration?>()) { null }
    return map
}
