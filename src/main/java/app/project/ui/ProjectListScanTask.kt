package app.project.ui

import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import app.onboarding.getPrefs
import app.scan.ui.ScanModeSelectorBinding
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.util.Prefs
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The list's scan tasks; kind 2 is the new-scan button: unless the settings fix the scan mode, the
 * scanning-mode chooser (dialog_scanning_mode) starts at the mode used last, and Continue starts
 * the scan in the chosen mode. Dismissing the chooser starts nothing.
 */
class ProjectListScanTask(private val activity: ProjectListActivity, private val kind: Int) {
    suspend operator fun invoke() {
        // A scan mode fixed in the settings starts at once; only "ask" shows the chooser.
        val fixedMode = activity.getPrefs().scanningMode
        if (fixedMode != Prefs.SCANNING_MODE_ASK) return activity.setScanningMode(fixedMode)
        val binding = DataBindingUtil.inflate<ScanModeSelectorBinding>(
            LayoutInflater.from(activity), R.layout.dialog_scanning_mode, null, false)
        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(binding.root)
        binding.setMode(activity.getPrefs().scanningModeLastUsed)
        val mode = suspendCancellableCoroutine<Int?> { continuation ->
            binding.mOnModeChanged = { mode: Int -> binding.setMode(mode) }
            binding.mOnAction = {
                continuation.resume(binding.mMode)
                dialog.dismiss()
            }
            dialog.setOnCancelListener { if (continuation.isActive) continuation.resume(null) }
            continuation.invokeOnCancellation { dialog.dismiss() }
            dialog.show()
        }
        if (mode != null) activity.setScanningMode(mode)
    }
}
