/*
 * Runs one of five file operations, chosen by label, on the given file: decoding it as a bitmap,
 * computing a CRC32 checksum, computing an MD5 hex string, or deleting it as a temporary file with
 * a warning or error log when deletion fails. Each call runs synchronously and returns its result
 * directly, or Unit for the deletions.
 */
package app.ui

import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.CRC32

class FileHashCoroutine(private val label: Int,
                        private val file: File) {

    fun invokeSuspend(): Any? {
        return when (label) {
            0 -> BitmapFactory.decodeFile(file.path)
            1 -> {
                val inputS: FileInputStream = File(file.path).inputStream()
                inputS.use {
                    val bytes = ByteArray(1024)
                    var usedBytes = 0
                    val crc = CRC32()
                    // Reads 1024-byte chunks until read returns -1; only positive counts feed the
                    // checksum, so a zero-length read changes nothing.
                    do {
                        usedBytes = inputS.read(bytes)
                        if (usedBytes > 0) crc.update(bytes, 0, usedBytes)
                    } while (usedBytes != -1)

                    crc.value
                }
            }
            2 -> {
                FileInputStream(file).use {
                    val ar1 = ByteArray(1024)
                    val messageDigest = MessageDigest.getInstance("MD5")
                    var read: Int
                    do {
                        read = it.read(ar1)
                        if (read > 0) messageDigest.update(ar1, 0, read)
                    } while (read != -1)
                    // BigInteger drops leading zeros, so padding restores the full 32 hex digits,
                    // e.g. a digest starting with byte 0x0f prints only 31 digits before padding.
                    BigInteger(1, messageDigest.digest()).toString(16).padStart(32, '0')
                }
            }
            3 -> {
                val tmpFile = File(file.path)
                // A missing file is skipped silently; only an existing file that can't be deleted
                // is logged.
                if (tmpFile.exists() && !tmpFile.delete()) {
                    Log.w("GltfConsuela", "Can't delete tmp buffer file: $tmpFile")
                }
                Unit
            }
            else -> {
                val tmpFile = File(file.path)
                if (tmpFile.exists() && !tmpFile.delete()) {
                    Log.e("MeshToolsManager", "Failed to delete temp file $tmpFile on revert")
                }
                Unit
            }
        }
    }
}
