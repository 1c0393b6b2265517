package app.project.ui

// The list's store update check (job 15), moved out of ProjectListActivity with its start: it stays
// out of the build until the update checker (UpdateChecker, UpdateStoreClickListener, the release
// notes listeners) is in it. Then ProjectListActivity.onCreate starts it again on a fresh start:
//     if (bundle == null) { lifecycleScope.launch { checkForUpdates() } }

import android.content.DialogInterface
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.edit
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectListActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import common.UpdateChecker
import services.UpdateStoreClickListener
import tools.ReleaseNotesDialogListener
import ui.ReleaseNotesClickListener

internal suspend fun ProjectListActivity.checkForUpdates() {
    val updateChecker = UpdateChecker(this)

    val update = updateChecker.fetchUpdate()
    if (update != null) {
        // run returns the result of show(), the AlertDialog; its buttons exist only after the
        // dialog is shown, which getButton below relies on.
        val dialog = MaterialAlertDialogBuilder(this).run {
            setTitle(getString(R.string.projectList_update_title, update.versionName))
            setMessage(getString(
                R.string.projectList_update_text,
                update.versionName, update.whatsNew))
            setPositiveButton(R.string.projectList_update_goToStore,
                UpdateStoreClickListener(update, updateChecker, this@ProjectListActivity, 1))
            setNeutralButton(
                R.string.projectList_update_viewReleaseNotes,
                null)
            setNegativeButton(R.string.general_close, null)
            // Back presses and outside taps do not close the dialog; only its buttons do.
            setCancelable(false)
            show()
        }
        // Center the dialog buttons
        val buttons = arrayOf(
            DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEUTRAL,
            DialogInterface.BUTTON_NEGATIVE
        )
        for (which in buttons) {
            val view = dialog.getButton(which)!!
            val params = view.layoutParams as LinearLayout.LayoutParams
            params.gravity = Gravity.CENTER
            view.layoutParams = params
            // A listener set directly on the button replaces the dialog's own handler, so
            // viewing the release notes leaves the dialog open.
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                view.setOnClickListener(ReleaseNotesClickListener(this, 7, view))
            }
        }
        val versionCode = update.versionCode
        updateChecker.prefs.edit {
            // Recorded per version code, so each update version is marked as notified
            // separately.
            putBoolean("updateNotified$versionCode", true)
        }
    }

    val whatsNew = updateChecker.fetchWhatsNew()
    if (whatsNew != null) {
        MaterialAlertDialogBuilder(this).run {
            setTitle(getString(R.string.projectList_update_titleAfter, "1.8.0"))
            setMessage(getString(R.string.projectList_update_text, "1.8.0", whatsNew))
            setPositiveButton(R.string.general_close, null)
            setNeutralButton(
                R.string.projectList_update_viewReleaseNotes,
                ReleaseNotesDialogListener(this@ProjectListActivity, 4))
            setCancelable(false)
        }.show()
        updateChecker.prefs.edit {
            putInt("lastWhatsNewShownVersion", 219)
        }
    }
}
