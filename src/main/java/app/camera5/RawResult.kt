/*
 * Wraps a saved DNG file; closing it deletes the file if it still exists.
 */
package app.camera5

import java.io.File

data class RawResult(val file: File) : AutoCloseable {
    override fun close() {
        if (file.exists()) {
            file.delete()
        }
    }
}
