package app.capture2

import app.camera4.Camera2

/** Reads the cameras of an sfm.txt: each camera is [valueCount] values of the file's list. */
interface CloseCameraContinuation {
    val valueCount: Int

    fun parse(values: List<String>): Camera2
}
