package app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import android.util.Log
import androidx.core.content.FileProvider
import app.async.CoroutineBuilders
import app.async.Dispatchers
import app.camera2.MultiRoleHolder
import app.core2.AlertParams
import app.decode.AlertDialogBuilder
import app.onboarding.getAnalytics
import app.onboarding.getApi
import app.onboarding.getPrefs
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.l1_2
import java.io.File
import kotlin.coroutines.coroutineContext

object ImageExporter {
	@JvmStatic
	@Suppress("UNCHECKED_CAST")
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

		// whether any of the captures has a RAW file
		val includeRaw = list.any { it.rawFile != null }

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
			val totalSize = CoroutineBuilders.withContext(Dispatchers.IO) {
				fileToExport.sumOf { it.length() }
			}
			// Free space is read from the first file's volume. The 1e7-byte margin means 50 MB of
			// files needs at least 60 MB free.
			val freeSpace = fileToExport.first().freeSpace
			if (freeSpace < totalSize + 1e7) {
				AlertDialogBuilder(activity).apply {
					setTitle(R.string.captureList_error_spaceTitle)
					(params as AlertParams).message =
						activity.getString(R.string.captureList_error_spaceText, Formatter.formatShortFileSize(activity, totalSize))
					setPositiveButton(R.string.general_close, null)
					show()
				}
				getAnalytics(activity).submitEvent(AEvent.ImageExport(fileToExport.size, AParam.ImageExportResult.NotEnoughSpace))
				return false
			}
			// zip the selected files from their parent directory into the output file
			e4_2.e(
				fileToExport.first().parentFile!!,
				{ outputFile },
				includeRaw,
				{ it in fileToExport },
			)

			// share the generated archive
			MultiRoleHolder(activity, 18).apply {
				val shareIntent = intent as Intent
				shareIntent.setType("application/zip")
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, outputFile.name)
				val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", outputFile)
				if (streams == null) {
					streams = ArrayList<Uri>()
				}
				(streams as ArrayList<Uri>).add(uri)
				chooserTitle = outputFile.name
				startChooser()
			}
			getAnalytics(activity).submitEvent(AEvent.ImageExport(fileToExport.size, AParam.ImageExportResult.Success))
			return true
		} catch (e: Exception) {
			// When the coroutine was cancelled this throws first, so cancellation is neither
			// logged nor reported as OtherError.
			CoroutineBuilders.ensureActive(coroutineContext)
			Log.e("Activity.exportCaptures", "Export images failed", e)
			getAnalytics(activity).submitEvent(AEvent.ImageExport(fileToExport.size, AParam.ImageExportResult.OtherError))
			throw e
		} finally {
			// Deletion is deferred to process exit so the share target can still read the archive.
			outputFile.deleteOnExit()
		}
	}

	@JvmStatic
	suspend fun signOut(activity: Activity, messageRes: Int) {
		// Local prefs are cleared before logout, and the dialog cannot be cancelled, so OK is the
		// only way out.
		getPrefs(activity).clearUserPrefs()
		getApi(activity).logout()
		getAnalytics(activity).submitEvent(AEvent.SignOut())
		AlertDialogBuilder(activity).apply {
			setMessage(messageRes)
			(params as AlertParams).cancelable = false
			setPositiveButton(R.string.general_ok, DialogClickListener(activity, 0))
			show()
		}
	}

}
