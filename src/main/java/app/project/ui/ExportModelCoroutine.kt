package app.project.ui

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import app.camera2.MultiRoleHolder
import app.decode.AlertDialogBuilder
import app.onboarding.analytics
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
            val share = MultiRoleHolder(activity, 18)
            val intent = share.i as Intent
            intent.type = "application/zip"
            intent.putExtra(Intent.EXTRA_SUBJECT, file.name)
            // The authority has to match a provider declared as packageName + ".fileprovider", or
            // getUriForFile throws.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            // The URI list is created only when absent, then appended to.
            if ((share.w as ArrayList<Uri>?) == null) {
                share.w = ArrayList<Uri>()
            }
            (share.w as ArrayList<Uri>).add(uri)
            share.v = file.name
            share.v()

            // The size is in bytes and is read after the share is launched.
            activity.analytics.b(AEvent.Export3DModel(file.length()))
        }
        catch (e: Exception) {
            // When cancelled, this rethrows, so cancellation never shows the export error
            // snackbar.
            coroutineContext.ensureActive()
            Log.e("ProjectDetailActivity", "Export model failed", e)
            val defaultValue = CustomSnackbar.DEFAULT_VALUE
            val snackbar = d1_2.a(activity.binding.root)
            snackbar.g(activity.panelSwitcher.b())
            snackbar.k(R.string.projectDetail_exporting_error)
            snackbar.h()
        }
        catch (e2: OutOfMemoryError) {
            // Show out-of-memory dialog
            val memoryInfo = with(Runtime.getRuntime()) {
                // Dividing by 1048576 gives whole MB, for example 52428800 bytes is 50 MB. Integer
                // division drops any remainder.
                val used = totalMemory() - freeMemory()
                "allocated=${used / 1048576} MB, free=${freeMemory() / 1048576} MB, max=${maxMemory() / 1048576} MB"
            }
            h0_2.a().a("Out of memory while exporting project ($memoryInfo)")
            h0_2.a().b(e2)
            AlertDialogBuilder(activity).apply {
                p(R.string.scan_error_memoryTitle)
                l(R.string.scan_error_memoryText)
                o(R.string.general_close, null)
            }.r()
        }
    }}
