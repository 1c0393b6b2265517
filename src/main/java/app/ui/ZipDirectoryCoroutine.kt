/*
 * Writes a single file, or the directory tree under root, into a zip stream from streamProvider,
 * at compression level zero when compress is false. The walk is top-down, and each file and
 * directory becomes one entry whose path is relative to root, with its last name replaced by
 * nameMapper. File entries get their length as size and FileHashCoroutine's result as CRC before
 * their bytes are copied.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedOutputStream
import java.io.File
import java.io.OutputStream
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * @param streamProvider Provides the destination stream.
 */
internal class ZipDirectoryCoroutine(
    private val streamProvider: () -> OutputStream,
    private val compress: Boolean,
    private val root: File,
    private val nameMapper: ((File) -> String?)?,
) {
    suspend fun invoke(scope: CoroutineScope) {
        ZipOutputStream(BufferedOutputStream(streamProvider())).use { zip ->
            if (!compress) {
                zip.setLevel(Deflater.NO_COMPRESSION)
            }
            for (sourceFile in root.walkTopDown()) {

                val newName = if (nameMapper != null) {
                    // Returning null skips only this entry. A skipped directory's children are
                    // still walked and keep that directory's original name in their paths.
                    nameMapper(sourceFile) ?: continue
                } else {
                    sourceFile.name
                }

                val relativePath = if (sourceFile == root && sourceFile.isFile) {
                    File(sourceFile.name)
                } else {
                    sourceFile.relativeTo(root)
                }

                if (relativePath.path == "") {
                    continue
                }

                // For root /a, the file /a/b/c.txt mapped to d.txt becomes b/d.txt. Top-level
                // items have no parent, so only the new name remains.
                val zipEntryName =
                    File(relativePath.parent, newName).path + (if (sourceFile.isDirectory) "/" else "")
                val zipEntry = ZipEntry(zipEntryName)

                if (sourceFile.isFile) {
                    zipEntry.crc = withContext(Dispatchers.IO) {
                        FileHashCoroutine(1, sourceFile).invokeSuspend() as Long
                    }

                    // specify the size of the uncompressed data
                    zipEntry.size = sourceFile.length()

                    zip.putNextEntry(zipEntry)
                    sourceFile.inputStream().use { input -> input.copyTo(zip) }
                } else {
                    zip.putNextEntry(zipEntry)
                }
            }
        }
    }
}
