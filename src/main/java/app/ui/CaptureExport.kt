package app.ui

import android.app.Activity
import android.text.format.Formatter
import android.util.Log
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import app.onboarding.getAnalytics
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.l1_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Exports the captures' files (image, XMP, mask, RAW) as a ZIP in the shared folder and shares it;
 * false when the free space doesn't hold it (the user is told). Moved here from ImageExporter, whose
 * sign-out isn't in the build yet.
 */
suspend fun exportCaptures(activity: Activity, project: LocalProject, list: List<Capture>): Boolean {
    val allFiles = ArrayList<File?>()
    for (capture in list) {
        allFiles.addAll(listOf(capture.imageFile, capture.xmpFile, capture.maskFile, capture.rawFile))
    }
    // Missing image, XMP, mask or RAW files are dropped. With nothing left, it returns true
    // without a dialog or analytics.
    val uniqueFiles = allFiles.filterNotNull()
    if (uniqueFiles.isEmpty()) {
        return true
    }
    // The set drops duplicate files shared between captures.
    val fileToExport: Set<File> = uniqueFiles.toSet()

    // prepare destination ZIP file
    val fileName = activity.resources.getQuantityString(
        R.plurals.captureList_exportImagesFilename,
        list.size,
        list.size,
        project.displayName,
    )
    val outputFile = l1_2.a(activity, e4_2.d(fileName))
    try {
        // check that enough free space, plus a safety margin, is available before zipping anything
        val totalSize = withContext(Dispatchers.IO) {
            fileToExport.sumOf { it.length() }
        }
        // Free space is read from the first file's volume. The 1e7-byte margin means 50 MB of
        // files needs at least 60 MB free.
        val freeSpace = fileToExport.first().freeSpace
        if (freeSpace < totalSize + 1e7) {
            MaterialAlertDialogBuilder(activity).apply {
                setTitle(R.string.captureList_error_spaceTitle)
                setMessage(
                    activity.getString(R.string.captureList_error_spaceText, Formatter.formatShortFileSize(activity, totalSize)))
                setPositiveButton(R.string.general_close, null)
                show()
            }
            activity.getAnalytics().submitEvent(AEvent.ImageExport(fileToExport.size, AParam.ImageExportResult.NotEnoughSpace))
            return false
        }
        // zip the selected files from their parent directory into the output file (the captures'
        // files lie directly in the project folder)
        e4_2.e(
            fileToExport.first().parentFile!!,
            { FileOutputStream(outputFile) },
            true,
            { file -> file.name.takeIf { file in fileToExport } },
        )

        // share the generated archive
        ShareCompat.IntentBuilder(activity).apply {
            setType("application/zip")
            setSubject(outputFile.name)
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", outputFile)
            addStream(uri)
            setChooserTitle(outputFile.name)
            startChooser()
        }
        activity.getAnalytics().submitEvent(AEvent.ImageExport(fileToExport.size, AParam.ImageExportResult.Success))
        return true
    } catch (e: Exception) {
        // When the coroutine was cancelled this throws first, so cancellation is neither
        // logged nor reported as OtherError.
        coroutineContext.ensureActive()
        Log.e("Activity.exportCaptures", "Export images failed", e)
        activity.getAnalytics().submitEvent(AEvent.ImageExport(fileToExport.size, AParam.ImageExportResult.OtherError))
        throw e
    } finally {
        // Deletion is deferred to process exit so the share target can still read the archive.
        outputFile.deleteOnExit()
    }
}

