/*
 * Unpacks a zip file into a target directory, rejecting any entry that resolves outside it. Each
 * written file is passed to e4_2.b with the byte count returned by copyTo and the entry's declared
 * size and CRC, or null where either is unknown.
 */
package app.ui

import com.google.android.gms.internal.measurement.e4_2
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.util.zip.ZipFile

internal class ExtractArchiveCoroutine(private val input: File, private val output: File) {

    suspend fun invoke(scope: CoroutineScope) {
        if (!input.exists()) throw IllegalArgumentException("File $input does not exists")
        if (!output.exists()) output.mkdirs()
        if (!output.isDirectory) throw IllegalArgumentException("Unzip location $output is not a directory")

        ZipFile(input).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                val file = File(output.path + File.separator + entry.name)
                // Reject entries that would end up outside the unzip location
                if (!file.canonicalPath.startsWith(output.canonicalPath + File.separator)) {
                    // An entry named ../x resolves beside output and fails here. So does an entry
                    // resolving to output itself, because its canonical path lacks the trailing
                    // separator.
                    throw IllegalStateException("Entry ${entry.name} is outside of the unzip location")
                }
                if (entry.isDirectory) {
                    val mkdirs = file.mkdirs()
                    // mkdirs returns false when the directory already exists, so only a path that
                    // is still not a directory counts as a failure.
                    if (!mkdirs && !file.isDirectory) throw IllegalStateException("Unable to create directory $file")
                } else {
                    file.parentFile?.mkdirs()
                    val hash = zip.getInputStream(entry).use { input ->
                        file.outputStream().use { output -> input.copyTo(output) }
                    }
                    val size = if (entry.size != -1L) entry.size else null
                    val checksum = if (entry.crc != -1L) entry.crc else null
                    e4_2.b(file, hash, size, checksum)
                }
            }
        }
    }
}
