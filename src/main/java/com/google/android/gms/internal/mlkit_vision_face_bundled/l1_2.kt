package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.content.Context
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
}
