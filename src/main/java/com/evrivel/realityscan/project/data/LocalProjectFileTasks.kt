package com.evrivel.realityscan.project.data

import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** Deletes a cleaned model file, logging a warning when it can't be removed. */
internal fun deleteCleanedModelFile(file: File): suspend CoroutineScope.() -> Unit = {
    if (file.exists() && !file.delete()) {
        Log.w("LocalProject", "Can't delete cleaned model file: $file")
    }
}

/** Deletes the file and reports whether it was removed. */
internal fun deleteFile(file: File): suspend CoroutineScope.() -> Boolean = {
    file.delete()
}
