package com.google.android.gms.internal.measurement

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.ui.FileHashCoroutine
import app.ui.ZipDirectoryCoroutine
import java.io.File
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The app's file helpers. */
object e4_2 {
    /** Checks a downloaded [file]: [written] bytes must be [expectedSize], and its MD5 must be [expectedMd5]. */
    @JvmStatic
    suspend fun a(file: File, written: Long, expectedSize: Long, expectedMd5: String) {
        if (written != expectedSize) {
            throw IOException("Downloaded $written bytes to $file, expected $expectedSize")
        }
        val md5 = withContext(Dispatchers.IO) { FileHashCoroutine(2, file).invokeSuspend() as String }
        if (!md5.equals(expectedMd5, ignoreCase = true)) {
            throw IOException("MD5 of $file is $md5, expected $expectedMd5")
        }
    }

    /** The bitmap stored in [file], or null when it can't be decoded. */
    @JvmStatic
    fun c(file: File): Bitmap? = BitmapFactory.decodeFile(file.path)

    /** [name] as a file name: characters that file systems don't allow become '_'. */
    @JvmStatic
    fun d(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_")

    /**
     * Writes the tree of [dir] as a ZIP to the stream [output] opens, deflated when [compress] is
     * set, else stored. [entryName] renames each file (the last part of its entry's path), or leaves
     * it out with null. The body is app.ui.ZipDirectoryCoroutine.
     */
    @JvmStatic
    suspend fun e(dir: File, output: () -> OutputStream?, compress: Boolean, entryName: (File) -> String?) =
        withContext(Dispatchers.IO) {
            ZipDirectoryCoroutine({ output() ?: throw IOException("Can't open the output for $dir") }, compress, dir, entryName)
                .invoke(this)
        }
}
