package com.evrivel.realityscan.project

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import capture.ScanInput
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.SettingsActivity
import com.evrivel.realityscan.api.functions.UcsClient
import com.evrivel.realityscan.project.data.CaptureAdded
import com.evrivel.realityscan.project.data.CapturesRemoved
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectAction
import com.evrivel.realityscan.project.data.LocalProjectAction.Property
import com.evrivel.realityscan.project.data.ProjectListHelper
import com.evrivel.realityscan.project.data.ModelChanged
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.project.data.PropertyChanged
import com.evrivel.realityscan.scan.ScanBaseActivity
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.evrivel.realityscan.util.PropertyBackCallback
import com.evrivel.realityscan.util.PropertyCallbackRegistry
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import common.ConnectivityHelper
import common.UpdateChecker
import app.arcamera.ScanActivityContract
import databinding.ActivityProjectListBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import projectlist.Android10BackCallback
import projectlist.BatchInput
import projectlist.CancelClickListener
import projectlist.MenuClickReference
import projectlist.ProjectDialogListener
import projectlist.ProjectIndexCallback
import projectlist.ProjectListAdapter
import projectlist.ProjectListListener
import projectlist.ProjectListState
import app.project.ui.ProjectResultCallback
import projectlist.ResultIgnoredCallback
import projectlist.ScanOutputCallback
import review.ExportNotifier
import services.Services
import services.UpdateStoreClickListener
import tools.ProjectChecks
import tools.ReleaseNotesDialogListener
import ui.InfoSnackbar
import ui.ProjectClickCallback
import ui.ReleaseNotesClickListener
import java.util.Date
import kotlin.math.max

internal class ProjectListActivity : AppCompatActivity() {
    lateinit var binding: ActivityProjectListBinding
    lateinit var state: ProjectListState
    lateinit var adapter: ProjectListAdapter
    lateinit var connectivityHelper: ConnectivityHelper
    lateinit var listHelper: ProjectListHelper
    var projects: List<LocalProject> = ArrayList()
    var visibleProjects: List<LocalProject> = ArrayList()
    var lastUpdateTime = 0L
    var pendingProjectName: String? = null
    var snackbar: InfoSnackbar? = null
    val exportNotifier = ExportNotifier(9, false)
    val lastPublishTimes: MutableMap<String, Date> = LinkedHashMap()

    val arLauncher = registerForActivityResult(
        ScanActivityContract(ScanArActivity::class),
        ScanOutputCallback(this, 0))
    val scanLauncher = registerForActivityResult(ScanActivityContract(), ScanOutputCallback(this, 1))

    val pickLauncher = registerForActivityResult(PickContract(), ProjectResultCallback(this, 0))

    val zipLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/zip"),
        ProjectResultCallback(this, 1))

    val batchLauncher = registerForActivityResult(BatchProcessContract(), ProjectResultCallback(this, 2))

    val filePickerLauncher = registerForActivityResult(FilePickerContract(), ResultIgnoredCallback(1))

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_project_list)
        g0_2.b(binding.root, false)
        state = ProjectListState()
        binding.state = state
        binding.handler = this
        if (Build.VERSION.SDK_INT == 29) {
            this.onBackPressedDispatcher.addCallback(this, Android10BackCallback(this))
        }
        // Callbacks added later to the OnBackPressedDispatcher are consulted first, so this one,
        // tied to the selecting property, takes precedence over the API 29 callback above.
        val callback = PropertyBackCallback(175, state::selecting, null)
        this.onBackPressedDispatcher.addCallback(this, callback)
        adapter = ProjectListAdapter().apply {
            onItemClick = ProjectClickCallback(6, this@ProjectListActivity)
            onSelectionChange = ProjectIndexCallback(this@ProjectListActivity, 1)
            onMenuClick = MenuClickReference(3, 0, ProjectListActivity::class.java, this@ProjectListActivity,
                "onMenuClicked", "onMenuClicked(ILandroid/view/View;Z)V")
        }
        // Dispatches the state's binding property changes to their listeners
        state.addOnPropertyChangedCallback(PropertyCallbackRegistry().apply {
            callback.attachTo(this)
            on(intArrayOf(175), ProjectListListener(this@ProjectListActivity, 0))
            on(intArrayOf(172), ProjectListListener(this@ProjectListActivity, 1))
            on(intArrayOf(74), ProjectListListener(this@ProjectListActivity, 2))
        })
        val dm = resources.displayMetrics
        // Column count is the screen width in dp divided by 344, never below 1; e.g. 1080 px at
        // density 2.625 is about 411 dp, giving 1 column, and 2560 px at density 2 is 1280 dp,
        // giving 3.
        val max = max((dm.widthPixels.toFloat() / dm.density / 344F).toInt(), 1)
        binding.projectList.layoutManager = GridLayoutManager(this, max)
        binding.projectList.adapter = adapter
        val itemAnimator = binding.projectList.itemAnimator as? SimpleItemAnimator
        itemAnimator?.let {
            // With change animations off, notifyItemChanged redraws a card in place instead of
            // cross-fading it, which matters because project updates trigger it often.
            it.supportsChangeAnimations = false
        }
        connectivityHelper = ConnectivityHelper(this, 3)
        listHelper = ProjectListHelper(this)
        // A null bundle means a fresh start, so the update dialogs are not shown again when the
        // activity is recreated, for example on rotation.
        if (bundle == null) {
            lifecycleScope.launch { checkForUpdates() }
        }
        lifecycleScope.launch { loadProjects() }
    }

    override fun onDestroy() {
        // Bound references to the same function and receiver compare equal, so this removes the
        // listener that loadProjects added.
        for (project in projects) {
            project.removeListener(::onProjectChanged)
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        connectivityHelper.start(true, ProjectListListener(this, 3))
    }

    override fun onStop() {
        connectivityHelper.stop()
        super.onStop()
    }

    fun handleOutput(output: ScanBaseActivity.Output) {
        when (output) {
            ScanBaseActivity.Output.Processed -> {
                showProcessingStarted()
                val prefs = Services.prefs(this)
                // Counts processing requests sent from this screen before the export notifier
                // runs.
                prefs.exportsSent = prefs.exportsSent + 1
                exportNotifier.onExported(this)
            }
            ScanBaseActivity.Output.DraftSaved -> {
                val infoBar = d1_2.c(binding.root)
                infoBar.setAnchor(binding.snackbarAnchor)
                infoBar.setText(R.string.general_info_projectDraftSaved)
                infoBar.show()
            }
            ScanBaseActivity.Output.None -> {
            }
        }
    }

    fun showProcessingStarted() {
        val infoBar = d1_2.c(binding.root)
        infoBar.setAnchor(binding.snackbarAnchor)
        infoBar.setText(R.string.general_info_processingStarted)
        infoBar.show()
    }

    fun showContextualHelp() {
        Services.analytics(this).submitEvent(AEvent.ContextualHelpLaunch(null, ScreenName.ProjectBrowser))
        this.startActivity(Intent(this, OnboardingActivity::class.java).putExtra("OnboardingActivity.isLoggedIn", true))
    }

    fun openSettings(advancedSettings: Boolean) {
        // Normal settings always open; advanced settings open only with advanced access, and
        // otherwise nothing happens.
        if (!advancedSettings || (Services.ucs(this) as UcsClient).hasAdvancedAccess()) {
            if (advancedSettings) {
                val prefs = Services.prefs(this)
                prefs.advancedSettings = true
            }

            this.startActivity(Intent(this, SettingsActivity::class.java)
                .putExtra("SettingsActivity.parent_name", this.binding.title.text)
                .putExtra("SettingsActivity.parent_id", 3))
        }
    }

    fun confirmDelete(positions: List<Int>) {
        // Positions index visibleProjects; if any is out of range the list has changed since
        // selection and the whole request is dropped.
        if (positions.max() < visibleProjects.size) {
            val deletable = positions
                .map { visibleProjects[it] }
                .filter { ProjectChecks.canDelete(it) }
            if (deletable.isNotEmpty()) {
                MaterialAlertDialogBuilder(this).run {
                    setTitle(resources.getQuantityString(R.plurals.projectList_deleteProjectTitle, deletable.size))
                    setMessage(resources.getQuantityString(R.plurals.projectList_deleteProjectMessage, deletable.size))
                    setPositiveButton(R.string.general_delete, ProjectDialogListener(this@ProjectListActivity, deletable, 0))
                    setNegativeButton(R.string.general_cancel, null)
                }.show()
            }
        }
    }

    fun startScan(positions: List<Int>, dataUsageConfirmed: Boolean) {
        // An empty selection or a stale index ends selection mode instead of processing.
        if (!positions.isEmpty() && positions.max() < visibleProjects.size) {
            val processable = positions.filter {
                ProjectChecks.canProcess(visibleProjects[it]) }.toMutableList()
            processable.sortWith(ProjectIndexCallback(this, 0))

            if (processable.isEmpty()) {
                state.selecting = false
            } else {
                val withEnoughPictures = processable.filter {
                    visibleProjects[it].captureCount.get() >= 20 }
                // True when at least one processable project has fewer than 20 images.
                val enforceMinPictures = withEnoughPictures.size != processable.size
                // A single project whose folder still exists goes back to the scanner, which gets
                // the flag to require more pictures, instead of showing a dialog.
                if (processable.size == 1 && visibleProjects[processable.first()].directory.exists()) {
                    val project = visibleProjects[processable.first()]
                    scanLauncher.launch(ScanInput(
                        binding.title.text.toString(), project.id, enforceMinPictures, project.creator == ProjectCreator.ArMode))
                } else if (enforceMinPictures) {
                    MaterialAlertDialogBuilder(this).run {
                        setTitle(R.string.feedback_notEnoughPictures_title)
                        setMessage(getString(
                            if (positions.size == 1)
                                R.string.feedback_notEnoughPictures_messageSingle
                            else
                                R.string.feedback_notEnoughPictures_messageMulti,
                            20
                        ))
                        // The positive button continues with only the projects that have at least
                        // 20 images.
                        setPositiveButton(
                            if (positions.size == 1)
                                R.string.general_close
                            else
                                R.string.action_continue,
                            ProjectDialogListener(this@ProjectListActivity, withEnoughPictures, 1))
                    }.show()
                } else if (!dataUsageConfirmed &&
                    withEnoughPictures.size > 1 &&
                    Services.prefs(this).dataUsage &&
                    ConnectivityHelper(this, 3).isCellular()
                ) {
                    MaterialAlertDialogBuilder(this).run {
                        setTitle(R.string.general_dataUsage_title)
                        setMessage(R.string.projectList_dataUsage_desc)
                        setPositiveButton(R.string.action_continue, ProjectDialogListener(this@ProjectListActivity, withEnoughPictures, 2))
                        setNegativeButton(R.string.general_cancel, CancelClickListener())
                    }.show()
                } else {
                    // Both checks run again at launch time, so a project that changed after it was
                    // selected is left out of the batch.
                    val toProcess = withEnoughPictures
                        .map { visibleProjects[it] }
                        .filter { project ->
                            ProjectChecks.canProcess(project) &&
                                project.captureCount.get() >= 20 }
                    val localPaths = toProcess.map { it.id }
                    batchLauncher.launch(BatchInput(localPaths))
                }
            }
        } else {
            state.selecting = false
        }
    }

    fun setScanningMode(mode: Int) {
        Services.prefs(this).scanningModeLastUsed = mode
        val parentName = binding.title.text.toString()
        // Modes 1 to 3 are the only accepted values; anything else throws.
        when (mode) {
            1 -> arLauncher.launch(ScanInput(parentName, 14))
            2 -> scanLauncher.launch(ScanInput(parentName, 14))
            3 -> scanLauncher.launch(ScanInput(parentName, 6))
            else -> throw IllegalArgumentException("Invalid scanning mode: $mode")
        }
    }

    fun refreshAdapter() {
        // A null filter keeps every project; otherwise projects whose status equals the filter are
        // dropped.
        val filtered = projects.filter { project ->
            state.hideState == null || project.remoteState != state.hideState
        }.toMutableList()

        // An empty result always rebuilds, so state.showingZeroProjects is still set on first load, when the old
        // and new lists are both empty and compare equal.
        if (visibleProjects != filtered || filtered.isEmpty()) {
            // Selected positions refer to the old list, so the selected projects are captured
            // before visibleProjects is replaced and then re-selected at their new indices.
            val selected = adapter.selectedPositions().map {
                visibleProjects[it]
            }.toSet()
            visibleProjects = filtered
            adapter.setItems(filtered)
            adapter.notifyDataSetChanged()
            state.showingZeroProjects = adapter.items.size == 0
            if (state.selecting) {
                visibleProjects.forEachIndexed { index, project ->
                    adapter.setSelected(index, selected.contains(project))
                }
                state.selectedCount = adapter.selectedCount()
            }
        }
    }

    private suspend fun loadProjects() {
        Services.projects(this).loadProjects()
        // Listeners on the previous list are removed first so a reload never registers a project
        // twice.
        projects.forEach { it.removeListener(::onProjectChanged) }

        // Only projects without an owner or owned by the signed-in user are listed.
        projects = Services.projects(this).copyProjects().filter { project ->
            project.userId == null ||
                project.userId == (Services.ucs(this) as UcsClient).userId()
        }.toMutableList()
        // These timestamps are the baseline that onProjectChanged compares against to detect a new
        // publish.
        lastPublishTimes.clear()

        projects.forEach {
            lastPublishTimes[it.id] = it.lastSketchfabPublishTimestamp
            it.addListener(::onProjectChanged)
        }

        refreshAdapter()

        // Projects whose cover is older than their folder
        val staleProjects = projects.filter { project ->
            (project.getCoverImage()?.version ?: 0L) < project.directory.lastModified()
        }

        if (!staleProjects.isEmpty()) {
            lifecycleScope.launch {
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun onProjectChanged(project: LocalProject, action: LocalProjectAction) {
        if (action is PropertyChanged || action is CaptureAdded || action is CapturesRemoved) {
            // The index is -1 when the filter hides the project, and then no item is redrawn.
            val index = visibleProjects.indexOf(project)
            if (index != -1) {
                // Adapter updates are always posted to the main thread.
                lifecycleScope.launch(Dispatchers.Main) {
                    adapter.notifyItemChanged(index)
                }
            }
            // A state change can move a project into or out of the filter, so the whole list is
            // recomputed.
            if (action is PropertyChanged && action.properties.contains(Property.State)) {
                lifecycleScope.launch(Dispatchers.Main) {
                    refreshAdapter()
                }
            }
            if (action is PropertyChanged && action.properties.contains(Property.LastSketchfabPublishTimestamp) &&
                project.lastSketchfabPublishTimestamp.after(lastPublishTimes[project.id])
            ) {
                // The baseline is updated before notifying, so repeated events with the same
                // timestamp notify only once.
                lastPublishTimes[project.id] = project.lastSketchfabPublishTimestamp
                lifecycleScope.launch(Dispatchers.Main) {
                    exportNotifier.onExported(this@ProjectListActivity)
                }
            }
        } else if (action is ModelChanged) {
            // A new model makes the cover stale, so the list is reloaded, which renews stale covers.
            lifecycleScope.launch {
                loadProjects()
            }
        }
    }

    private suspend fun checkForUpdates() {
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
}
