/*
 * Writes the project's model into the given file, then offers it through a share chooser as a zip
 * and records the file size in analytics. Failures take two paths: an Exception logs and shows a
 * snackbar, while an OutOfMemoryError, which is not an Exception, reports memory figures and opens
 * a dialog.
 */
package app.project.ui

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat
import app.onboarding.getAnalytics
import app.ui2.CustomSnackbar
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.io.File
import kotlin.coroutines.coroutineContext

internal class ExportModelCoroutine(
    private val project: LocalProject,
    private val file: File,
    private val activity: ProjectDetailActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            project.exportModel(file)

            // Share
            val share = ShareCompat.IntentBuilder(activity)
            share.setType("application/zip")
            share.setSubject(file.name)
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws and the error snackbar is shown.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            share.addStream(uri)
            share.setChooserTitle(file.name)
            share.startChooser()

            // Read after export and sharing, so the size is the finished file's length in bytes.
            activity.getAnalytics().submitEvent(AEvent.Export3DModel(file.length()))
        }
        catch (e: Exception) {
            // Rethrows if this coroutine was cancelled, so a cancelled export ends quietly without
            // logging or a snackbar.
            coroutineContext.ensureActive()
            Log.e("ProjectDetailActivity", "Export model failed", e)
            val snackbar = d1_2.a(activity.binding.root)
            // Anchoring to the selected panel keeps the snackbar above it rather than covering it.
            snackbar.setAnchorView(activity.panelSwitcher.selectedPanel)
            snackbar.setMessageRes(R.string.projectDetail_exporting_error)
            snackbar.show()
        }
        catch (e2: OutOfMemoryError) {
            // Show out-of-memory dialog
            val memoryInfo = with(Runtime.getRuntime()) {
                // Dividing by 1048576 gives whole MiB, so 268435456 used bytes show as 256 MB.
                val used = totalMemory() - freeMemory()
                "allocated=${used / 1048576} MB, free=${freeMemory() / 1048576} MB, max=${maxMemory() / 1048576} MB"
            }
            h0_2.a().a("Out of memory while exporting project ($memoryInfo)")
            h0_2.a().b(e2)
            AlertDialog.Builder(activity).apply {
                setTitle(R.string.scan_error_memoryTitle)
                setMessage(R.string.scan_error_memoryText)
                setPositiveButton(R.string.general_close, null)
            }.show()
        }
    }}
