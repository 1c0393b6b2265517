package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** Files the app hands to other apps: they go in the "shared" folder (SharedFileCleanup empties it). */
object l1_2 {
    /** The file [name] in the shared folder, on external storage when there is one. */
    @JvmStatic
    fun a(context: Context, name: String): File {
        val dir = context.getExternalFilesDir("shared") ?: File(context.filesDir, "shared")
        dir.mkdirs()
        return File(dir, name)
    }

    /** A new file [name] in the public Downloads folder, to write through the content resolver; null if none could be made. */
    @JvmStatic
    fun b(context: Context, name: String): Uri? {
        if (android.os.Build.VERSION.SDK_INT < 29) {
            @Suppress("DEPRECATION")
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            return Uri.fromFile(File(dir.apply { mkdirs() }, name))
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        return context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
    }
}
