/*
 * Wraps a file on disk as a ScanImageSource. compute runs readRotationDegrees on Dispatchers.IO,
 * and load throws IOException when e4_2.c returns null. close deletes the file, so compute and
 * load must run before close. Equality and hash follow the File path alone, so two instances for
 * one path compare equal.
 */
package app.camera5

import android.graphics.Bitmap
import com.evrivel.realityscan.glutil.readRotationDegrees
import com.google.android.gms.internal.measurement.e4_2
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileImageResult(val file: File) : ScanImageSource {

    override suspend fun compute(): Int =
        withContext(Dispatchers.IO) {
            readRotationDegrees(file)
        }

    override suspend fun load(): Bitmap {
        return e4_2.c(file) ?: throw IOException("Failed to load bitmap: $file")
    }

    override fun close() {
        if (file.exists()) {
            file.delete()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileImageResult) return false
        if (file != other.file) return false
        return true
    }

    override fun hashCode(): Int {
        return file.hashCode()
    }

    override fun toString(): String {
        return "FileResult(file=$file)"
    }
}
