/*
 * Runs one project-menu action on click. The actions are exporting through the activity's zip
 * launcher, post-processing the project's model, renaming through a dialog, opening the pick
 * launcher, opening the capture list, or copying the project id to the clipboard. Each action
 * dismisses the popup held in extra. The two three-argument constructors differ only in argument
 * order, and that order picks rename (kind 2) or post-process (kind 1). A kind above 5, or a
 * negative kind, does nothing.
 */
package app.project.ui

import android.content.ClipData
import android.content.DialogInterface
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.core2.ActivityHost
import app.onboarding.getAnalytics
import app.popup.FilterPopupHolder
import com.evrivel.realityscan.R
import com.evrivel.realityscan.databinding.LayoutProjectEditBinding
import com.evrivel.realityscan.project.CaptureListActivity
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectRenameFunction
import com.evrivel.realityscan.project.data.postProcessProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import kotlinx.coroutines.launch

/**
 * The project popup menu's click listener. kind decides which action runs and what host, item and
 * extra are cast to, so a mismatched combination throws ClassCastException on click. (The
 * onboarding environment picker that shared it is app/onboarding/EnvironmentChooser.kt.)
 */
class ProjectMenuClickListener : View.OnClickListener {

    @JvmField val host: ActivityHost
    @JvmField val item: Any
    @JvmField val extra: Any

    // Selects which menu action this listener performs.
    @JvmField val kind: Int

    /**
     * General form that accepts any kind, including values that onClick ignores.
     */
    constructor(host: ActivityHost, item: Any, extra: Any, kind: Int) {
        this.host = host
        this.item = item
        this.extra = extra
        this.kind = kind
    }

    constructor(holder: FilterPopupHolder, activity: ProjectListActivity, project: LocalProject) {
        host = activity
        item = project
        extra = holder
        kind = 2
    }

    constructor(holder: FilterPopupHolder, project: LocalProject, activity: ProjectListActivity) {
        host = activity
        item = project
        extra = holder
        kind = 1
    }

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // export
                val activity = host as ProjectListActivity
                val project = item as LocalProject
                val holder = extra as FilterPopupHolder
                // The project id is stored on the activity before the launch. The suggested file
                // name is "export-" followed by e4_2.d of the display name.
                activity.pendingProjectName = project.id
                activity.zipLauncher.launch("export-" + e4_2.d(project.displayName))
                (holder.popupWindow as PopupWindow).dismiss()
            }

            1 -> {
                val holder = extra as FilterPopupHolder
                val project = item as LocalProject
                val activity = host as ProjectListActivity
                (holder.popupWindow as PopupWindow).dismiss()
                // When the model is outdated, no work is queued. The user instead gets a yellow
                // warning snackbar anchored to the add button.
                if (project.isModelOutdated) {
                    val snackbar = d1_2.b(
                        activity.binding.root,
                        R.color.general_yellow,
                        R.drawable.ic_exclamation_circle
                    )
                    snackbar.setAnchorView(activity.binding.addFab)
                    snackbar.setMessage("Project need to have model downloaded")
                    snackbar.show()
                } else {
                    // ProjectWorkerTask: queues the post-process upload of the project's model.
                    activity.lifecycleScope.launch { LocalProject.DEFAULT_HELPER.postProcessProject(activity, project) }
                }
            }

            2 -> {
                // rename
                val holder = extra as FilterPopupHolder
                val activity = host as ProjectListActivity
                val project = item as LocalProject
                (holder.popupWindow as PopupWindow).dismiss()
                val oldName = project.displayName
                // The rename function is built up front and called only from the positive button,
                // with the typed text.
                val function = ProjectRenameFunction(project, 1)
                val dialog = AlertDialog.Builder(activity)
                val binding = LayoutProjectEditBinding.inflate(LayoutInflater.from(dialog.context))
                dialog.setTitle(R.string.projectList_renameTitle)
                dialog.setView(binding.root)
                dialog.setPositiveButton(R.string.projectList_menu_rename) { _: DialogInterface, _: Int ->
                    val newName = binding.editText.text.toString()
                    // Blank input, such as three spaces, leaves the name unchanged, yet the dialog
                    // still closes as usual for a positive button.
                    if (newName.isNotBlank()) function(newName)
                }
                dialog.setNegativeButton(R.string.general_cancel, null)
                val editDialog = dialog.create()
                val editText = binding.editText
                // Caps the field at 48 characters. The setText call below also passes through this
                // filter, so a 60-character existing name shows only its first 48.
                editText.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(48)
                )
                // The watcher is attached before setText, so it also reacts to the prefilled name.
                editText.addTextChangedListener(
                    FilterTextWatcher(
                        editDialog,
                        binding
                    )
                )
                editText.setText(oldName)
                // Selects the whole prefilled name so that typing replaces it.
                editText.setSelection(0, editText.length())
                editDialog.setOnShowListener(DialogFocusListener(editDialog, binding))
                val win = editDialog.window
                win?.setSoftInputMode(0x4)
                // The filter, the watcher, the show listener and the soft-input mode are all set
                // before show, so they apply from the first frame.
                editDialog.show()
            }

            3 -> {
                val activity = host as ProjectListActivity
                val project = item as LocalProject
                val holder = extra as FilterPopupHolder
                activity.pickLauncher.launch(ProjectInput(project.id))
                (holder.popupWindow as PopupWindow).dismiss()
            }

            4 -> {
                val activity = host as ProjectListActivity
                val project = item as LocalProject
                val holder = extra as FilterPopupHolder
                val pid = project.id
                // The analytics event is sent before the capture list is started.
                activity.getAnalytics().submitEvent(AEvent.ImageBrowserEnter(AParam.ScreenName.ProjectBrowser))
                // The project id and the project-list title are passed as string extras under
                // these two keys.
                activity.startActivity(
                    Intent(
                        activity,
                        CaptureListActivity::class.java
                    ).putExtra("CaptureListActivity.project_id", pid).putExtra(
                        "CaptureListActivity.parent_name",
                        activity.getString(R.string.projectList_title)
                    )
                )
                (holder.popupWindow as PopupWindow).dismiss()
            }

            5 -> {
                val activity = host as ProjectListActivity
                val project = item as LocalProject
                val holder = extra as FilterPopupHolder
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip holds the raw project id under the label "text". The toast reuses the
                // settings string for a copied session id.
                val clip = ClipData.newPlainText("text", project.id)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(
                    activity,
                    activity.getString(R.string.settings_sessionIdCopied),
                    Toast.LENGTH_LONG
                ).show()
                (holder.popupWindow as PopupWindow).dismiss()
            }

        }
    }
}
