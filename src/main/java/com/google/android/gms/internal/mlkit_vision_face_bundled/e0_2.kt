package com.google.android.gms.internal.mlkit_vision_face_bundled

import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream

/** The app's stream helpers for writing GLB files. */
object e0_2 {
    /** Copies exactly [length] bytes of [input] to [output]; fails when the input ends early. */
    @JvmStatic
    fun a(input: InputStream, output: OutputStream, length: Int) {
        val buffer = ByteArray(64 * 1024)
        var left = length
        while (left > 0) {
            val read = input.read(buffer, 0, minOf(buffer.size, left))
            if (read < 0) throw EOFException("$left of $length bytes missing")
            output.write(buffer, 0, read)
            left -= read
        }
    }

    /** Writes [value] to [output] as a 4-byte little-endian int. */
    @JvmStatic
    fun b(output: OutputStream, value: Int) {
        output.write(value and 0xFF)
        output.write((value shr 8) and 0xFF)
        output.write((value shr 16) and 0xFF)
        output.write((value shr 24) and 0xFF)
    }
}
