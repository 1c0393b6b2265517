/*
 * Runs two independent checks in order, each ending in a non-cancelable dialog. First it asks the
 * UpdateChecker for an available update, shows its version and notes with store, release-notes and
 * close buttons, and records the version as notified in the checker's prefs. Then it asks for
 * what's-new text and, if there is any, shows the post-update dialog and records that it was
 * shown. Both fetches run before their own dialog, so one call can leave both dialogs on screen.
 * The release-notes buttons open an external page and log an analytics event.
 */
package app.project.ui

// The list's store update check (job 15), moved out of ProjectListActivity; its onCreate starts it on a
// fresh start.

import android.content.DialogInterface
import android.net.Uri
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.edit
import app.onboarding.getAnalytics
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.util.AppVersionInfo
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import common.UpdateChecker

/**
 * The same checker supplies the fetches, the prefs and the update manager; by default a new one is
 * made on each call.
 */
internal suspend fun ProjectListActivity.checkForUpdates(updateChecker: UpdateChecker = UpdateChecker(this)) {

    // Null means there is nothing to offer, and the what's-new step still runs.
    val update = updateChecker.fetchUpdate()
    if (update != null) {
        val dialog = MaterialAlertDialogBuilder(this).run {
            setTitle(getString(R.string.projectList_update_title, update.versionName))
            setMessage(getString(
                R.string.projectList_update_text,
                update.versionName, update.whatsNew))
            setPositiveButton(R.string.projectList_update_goToStore,
                { _, _ -> startUpdate(update, updateChecker) })
            // The null listener only creates the button. Its click handler is replaced after
            // show(), which bypasses the dialog's dismiss-on-click.
            setNeutralButton(
                R.string.projectList_update_viewReleaseNotes,
                null)
            setNegativeButton(R.string.general_close, null)
            // Back and outside taps do nothing, so only a button closes it.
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
            // getButton only returns views after show(), and all three buttons were set, so each
            // lookup is non-null.
            val view = dialog.getButton(which)!!
            // The cast assumes the dialog lays its buttons out in a LinearLayout.
            val params = view.layoutParams as LinearLayout.LayoutParams
            params.gravity = Gravity.CENTER
            view.layoutParams = params
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                view.setOnClickListener { openReleaseNotes(view) }
            }
        }
        val versionCode = update.versionCode
        // The key is the prefix plus the version code, for example "updateNotified300" for code
        // 300. It is written as soon as the dialog shows, whichever button is later pressed.
        updateChecker.prefs.edit {
            putBoolean("updateNotified$versionCode", true)
        }
    }

    // This runs whether or not the update dialog appeared.
    val whatsNew = updateChecker.fetchWhatsNew()
    if (whatsNew != null) {
        MaterialAlertDialogBuilder(this).run {
            setTitle(getString(R.string.projectList_update_titleAfter, "1.8.0"))
            setMessage(getString(R.string.projectList_update_text, "1.8.0", whatsNew))
            setPositiveButton(R.string.general_close, null)
            setNeutralButton(
                R.string.projectList_update_viewReleaseNotes,
                { _, _ -> openReleaseNotesPage() })
            setCancelable(false)
        }.show()
        // The fixed value 219 is written after showing, matching the fixed label above.
        updateChecker.prefs.edit {
            putInt("lastWhatsNewShownVersion", 219)
        }
    }
}

/**
 * "Go to store" (onboarding DialogClickListener, the update mode): the store's update flow for the update
 * found; nothing without the store's update info.
 */
private fun ProjectListActivity.startUpdate(update: AppVersionInfo, updateChecker: UpdateChecker) {
    // Without the store's update info the click does nothing more, because the dialog has already
    // closed.
    val appUpdateInfo = update.appUpdateInfo ?: return
    // IMMEDIATE asks the store for its blocking, full-screen update flow.
    updateChecker.appUpdateManager.startUpdateFlow(
        appUpdateInfo, this, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)
    )
}

/** The release notes button of the update dialog (ClickHandler kind 7); the dialog stays open. */
private fun ProjectListActivity.openReleaseNotes(button: Button) {
    val link = "https://forums.app.example/tags/c/general/announcements/release-notes/206/none/app/l/latest"
    g0_2.c(binding.root, Uri.parse(link))
    // The event is labelled with the button's visible text.
    getAnalytics().submitEvent(AEvent.InvokeExternalLink(button.text.toString(), link, AParam.ScreenName.ProjectBrowser))
}

/** The release notes button of the "what's new" dialog (app.ui.DialogClickListener action 4). */
private fun ProjectListActivity.openReleaseNotesPage() {
    // navigate to update webpage
    g0_2.c(binding.root, Uri.parse("https://forums.vendor.example/release-notes/latest"))
    // The label comes from the button's string resource rather than from the view.
    getAnalytics().submitEvent(
        AEvent.InvokeExternalLink(
            getString(R.string.projectList_update_viewReleaseNotes),
            "https://forums.vendor.example/release-notes/latest",
            AParam.ScreenName.ProjectBrowser,
        )
    )
}
