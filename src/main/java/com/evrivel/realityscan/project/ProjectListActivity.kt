/*
 * Shows the user's local scan projects in a grid and handles actions on them: opening, deleting,
 * rescanning, batch processing and starting new scans. loadProjects fills projects from the
 * project manager and attaches projectListener to each one. refreshAdapter then filters projects
 * into visibleProjects, and the indices of that list are the adapter positions that startScan and
 * confirmDelete take. Project events arrive in onProjectChanged, which redraws one row, refilters
 * the list on state changes or reloads it on model changes. Results from other screens return
 * through the launchers held as fields, and the connectivity helper runs only between onStart and
 * onStop.
 */
package com.evrivel.realityscan.project

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.arcamera.ScanActivityContract
import app.core2.ActivityHost
import app.onboarding.getAnalytics
import app.onboarding.getApi
import app.onboarding.getPrefs
import app.onboarding.getProjectManager
import app.project.ui.ActivityResultCheck
import app.project.ui.ProjectContextMenu
import app.project.ui.ProjectDeleteListener
import app.project.ui.ProjectIdsInput
import app.project.ui.ProjectListAdapter
import app.project.ui.ProjectListCallback
import app.project.ui.ProjectListListener
import app.project.ui.ProjectListState
import app.project.ui.ProjectResultCallback
import app.project.ui.checkForUpdates
import app.project.ui.ScanCompletedCallback
import app.scan.ScanArgs
import com.evrivel.realityscan.scan.ar.ScanArActivity
import app.scan.ui.ProjectListBinding
import app.ui.isCancellable
import app.ui.isIdle
import app.ui2.CustomSnackbar
import app.ui2.openProject
import com.evrivel.realityscan.R
import com.evrivel.realityscan.SettingsActivity
import com.evrivel.realityscan.project.data.CaptureAdded
import com.evrivel.realityscan.project.data.CapturesRemoved
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectAction
import com.evrivel.realityscan.project.data.LocalProjectAction.Property
import com.evrivel.realityscan.project.data.ModelChanged
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.project.data.ProjectStateSync
import com.evrivel.realityscan.project.data.PropertyChanged
import app.scan.ScanBaseActivity.Output
import com.evrivel.realityscan.util.ChangeNotifier
import com.evrivel.realityscan.util.ResettableProperty
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import common.ConnectivityHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date
import kotlin.math.max

class ProjectListActivity : ActivityHost() {
    lateinit var binding: ProjectListBinding
    lateinit var state: ProjectListState
    lateinit var adapter: ProjectListAdapter
    lateinit var connectivityHelper: ConnectivityHelper
    /**
     * Every loaded project of the current account (or with no user id), in the project manager's
     * order; replaced as a whole on each load.
     */
    var projects: MutableList<LocalProject> = ArrayList()
    /**
     * The filtered subset the adapter shows; adapter positions index into this list, so it must be
     * replaced together with adapter.setItems.
     */
    var visibleProjects: MutableList<LocalProject> = ArrayList()
    var lastUpdateTime = 0L
    /** When the projects were last synced with the service (at most hourly, on reconnecting). */
    var lastSyncTime = 0L
    var pendingProjectName: String? = null
    /** The offline warning while it shows. */
    var connectionWarning: CustomSnackbar? = null
    /**
     * Last known publish timestamp per project id. It is rebuilt on each load and serves as the
     * baseline that onProjectChanged compares new timestamps against.
     */
    val lastPublishTimes: MutableMap<String, Date> = LinkedHashMap()
    /** The one listener this screen puts on its projects, so that it can take it off again. */
    val projectListener: (LocalProject, LocalProjectAction) -> Unit = ::onProjectChanged

    /**
     * Launchers are created as fields so they are registered before the activity starts, which
     * registerForActivityResult requires. The AR and plain scanners share one callback type, told
     * apart by its second argument.
     */
    val arLauncher = registerForActivityResult(
        ScanActivityContract(ScanArActivity::class.java.name),
        ScanCompletedCallback(this, 0))
    val scanLauncher = registerForActivityResult(ScanActivityContract(), ScanCompletedCallback(this, 1))

    val pickLauncher = registerForActivityResult(ProjectDetailContract(), ProjectResultCallback(this, 0)::onActivityResult)

    val zipLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/zip"),
        ProjectResultCallback(this, 1)::onActivityResult)

    val batchLauncher = registerForActivityResult(ProjectProcessContract(), ProjectResultCallback(this, 2)::onActivityResult)

    val filePickerLauncher = registerForActivityResult(ProjectShareContract(), ActivityResultCheck(1)::onActivityResult)

    /**
     * Builds the screen, wires the binding-property observers and back handling, then starts
     * loading projects in a coroutine.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_project_list)
        g0_2.b(binding.root, false)
        state = ProjectListState()
        binding.state = state
        binding.activity = this
        // On API 29 only, back finishes with the exit transition.
        if (Build.VERSION.SDK_INT == 29) {
            this.onBackPressedDispatcher.addCallback(this) { finishAfterTransition() }
        }
        // The same property id 175 is given to this back callback and to the first observer below,
        // so both act on changes of state.selecting.
        val callback = ResettableProperty(175, state::selecting, null)
        // Added after the API 29 callback, so the dispatcher asks this one first whenever it is
        // enabled, because later callbacks take precedence.
        this.onBackPressedDispatcher.addCallback(this, callback)
        adapter = ProjectListAdapter().apply {
            listener = { project, position -> openProject(this@ProjectListActivity, project as LocalProject, position) }
            binding = ProjectListCallback(this@ProjectListActivity, 1)
            helper = ProjectContextMenu(this@ProjectListActivity)
        }
        // Dispatches the state's binding property changes to their listeners
        state.addOnPropertyChangedCallback(ChangeNotifier().apply {
            callback.register(this)
            observe(intArrayOf(175), ProjectListListener(this@ProjectListActivity, 0))
            observe(intArrayOf(172), ProjectListListener(this@ProjectListActivity, 1))
            observe(intArrayOf(74), ProjectListListener(this@ProjectListActivity, 2))
        })
        val dm = resources.displayMetrics
        // Column count is the screen width in dp divided by 344, floored and at least 1. For
        // example, 1080 px at density 2.75 is about 393 dp, which gives 1 column; 2560 px at
        // density 2.0 is 1280 dp, which gives 3 columns.
        val max = max((dm.widthPixels.toFloat() / dm.density / 344F).toInt(), 1)
        binding.rvRecyclerview.layoutManager = GridLayoutManager(this, max)
        binding.rvRecyclerview.adapter = adapter
        val itemAnimator = binding.rvRecyclerview.itemAnimator as? SimpleItemAnimator
        itemAnimator?.let {
            // Without change animations, notifyItemChanged rebinds a row in place with no
            // cross-fade.
            it.supportsChangeAnimations = false
        }
        connectivityHelper = ConnectivityHelper(this)
        // A null bundle means a fresh start rather than a recreation, so the update check runs
        // once per launch, while projects load on every creation.
        if (bundle == null) {
            lifecycleScope.launch { checkForUpdates() }
        }
        lifecycleScope.launch { loadProjects() }
    }

    override fun onDestroy() {
        // Detaches the listener from every project it was attached to in loadProjects.
        for (project in projects) {
            project.removeListener(projectListener)
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Paired with stop() in onStop, so connectivity callbacks reach this screen only while it
        // is visible.
        connectivityHelper.start(true, ProjectListListener(this, 3))
    }

    override fun onStop() {
        connectivityHelper.stop()
        super.onStop()
    }

    /**
     * Handles a scan screen's output. The reload runs in its own coroutine, so the message below
     * shows without waiting for it.
     */
    fun handleOutput(output: Output) {
        // A scan may have made a project or added to one: projects left without photos go and the
        // list is read again.
        lifecycleScope.launch {
            getProjectManager().removeInvalidProjects()
            loadProjects()
        }
        when (output) {
            Output.Processed -> {
                showProcessingStarted()
                val prefs = getPrefs()
                // Counts processing requests sent from this screen.
                prefs.exportsSent = prefs.exportsSent + 1
            }
            Output.DraftSaved -> {
                // The info bar is anchored to the add button.
                val infoBar = d1_2.c(binding.root)
                infoBar.setAnchorView(binding.addFab)
                infoBar.setMessageRes(R.string.general_info_projectDraftSaved)
                infoBar.show()
            }
            Output.None -> {
            }
        }
    }

    fun showProcessingStarted() {
        val infoBar = d1_2.c(binding.root)
        infoBar.setAnchorView(binding.addFab)
        infoBar.setMessageRes(R.string.general_info_processingStarted)
        infoBar.show()
    }

    fun showContextualHelp() {
        getAnalytics().submitEvent(AEvent.ContextualHelpLaunch(null, ScreenName.ProjectBrowser))
        this.startActivity(Intent().setClassName(this, "com.evrivel.realityscan.OnboardingActivity").putExtra("OnboardingActivity.isLoggedIn", true))
    }

    /**
     * Advanced settings open only if the API allows them. In that case the preference is switched
     * on before the settings screen starts; if they are not allowed, nothing happens.
     */
    fun openSettings(advancedSettings: Boolean) {
        if (!advancedSettings || getApi().isAdvancedSettingsAllowed()) {
            if (advancedSettings) {
                val prefs = getPrefs()
                prefs.advancedSettings = true
            }

            // The settings screen is named by class name while it is out of the build.
            this.startActivity(Intent(this, SettingsActivity::class.java)
                .putExtra("SettingsActivity.parent_name", this.binding.title.text)
                .putExtra("SettingsActivity.parent_id", 3))
        }
    }

    /**
     * Expects a non-empty list, because max() throws on an empty one. If any position is out of
     * range, nothing is shown. Only idle projects are offered for deletion, and the dialog's
     * plurals follow their count.
     */
    fun confirmDelete(positions: List<Int>) {
        if (positions.max() < visibleProjects.size) {
            val deletable = positions
                .map { visibleProjects[it] }
                .filter { it.isIdle }
            if (deletable.isNotEmpty()) {
                MaterialAlertDialogBuilder(this).run {
                    setTitle(resources.getQuantityString(R.plurals.projectList_deleteProjectTitle, deletable.size))
                    setMessage(resources.getQuantityString(R.plurals.projectList_deleteProjectMessage, deletable.size))
                    setPositiveButton(R.string.general_delete, ProjectDeleteListener(this@ProjectListActivity, deletable, 0))
                    setNegativeButton(R.string.general_cancel, null)
                }.show()
            }
        }
    }

    /**
     * Positions index visibleProjects. Only cancellable projects are considered. A single project
     * reopens its scanner; otherwise the order of checks is: too few pictures, then cellular data
     * usage, then batch processing.
     */
    fun startScan(positions: List<Int>, dataUsageConfirmed: Boolean) {
        if (!positions.isEmpty() && positions.max() < visibleProjects.size) {
            val processable = positions.filter {
                visibleProjects[it].isCancellable }.toMutableList()
            // The sort is stable, so positions for which the callback returns false come first and
            // keep their relative order.
            processable.sortBy { ProjectListCallback(this, 0)(it) as Boolean }

            if (processable.isEmpty()) {
                state.selecting = false
            } else {
                val withEnoughPictures = processable.filter {
                    // A project needs at least 20 captures to process. For example, with
                    // processable projects of 25 and 12 captures, withEnoughPictures holds only
                    // the first, and enforceMinPictures is true.
                    visibleProjects[it].captureCount.get() >= 20 }
                val enforceMinPictures = withEnoughPictures.size != processable.size
                // If the single project's directory is missing, this branch is skipped and the
                // checks below apply to it.
                if (processable.size == 1 && visibleProjects[processable.first()].directory.exists()) {
                    val project = visibleProjects[processable.first()]
                    // A project goes back to the scanner it was made with.
                    (if (project.creator == ProjectCreator.ArMode) arLauncher else scanLauncher).launch(ScanArgs(
                        binding.title.text.toString(), project.id, enforceMinPictures))
                } else if (enforceMinPictures) {
                    MaterialAlertDialogBuilder(this).run {
                        setTitle(R.string.feedback_notEnoughPictures_title)
                        // The message and button text depend on the original selection size
                        // (positions), not on how many projects passed the filter; 20 is also
                        // passed into the message.
                        setMessage(getString(
                            if (positions.size == 1)
                                R.string.feedback_notEnoughPictures_messageSingle
                            else
                                R.string.feedback_notEnoughPictures_messageMulti,
                            20
                        ))
                        // Confirming passes only the projects with enough pictures on.
                        setPositiveButton(
                            if (positions.size == 1)
                                R.string.general_close
                            else
                                R.string.action_continue,
                            ProjectDeleteListener(this@ProjectListActivity, withEnoughPictures.map { visibleProjects[it] }, 1))
                    }.show()
                } else if (!dataUsageConfirmed &&
                    withEnoughPictures.size > 1 &&
                    getPrefs().dataUsage &&
                    connectivityHelper.isCellular()
                ) {
                    MaterialAlertDialogBuilder(this).run {
                        setTitle(R.string.general_dataUsage_title)
                        setMessage(R.string.projectList_dataUsage_desc)
                        setPositiveButton(R.string.action_continue, ProjectDeleteListener(this@ProjectListActivity, withEnoughPictures.map { visibleProjects[it] }, 2))
                        setNegativeButton(R.string.general_cancel, null)
                    }.show()
                } else {
                    // The filter repeats the earlier checks on the project objects; the batch
                    // screen receives their ids.
                    val toProcess = withEnoughPictures
                        .map { visibleProjects[it] }
                        .filter { project ->
                            project.isCancellable &&
                                project.captureCount.get() >= 20 }
                    val localPaths = toProcess.map { it.id }
                    batchLauncher.launch(ProjectIdsInput(localPaths))
                }
            }
        } else {
            state.selecting = false
        }
    }

    /**
     * The mode is saved before launching, so it is stored even when the mode is invalid and the
     * method throws.
     */
    fun setScanningMode(mode: Int) {
        getPrefs().scanningModeLastUsed = mode
        val parentName = binding.title.text.toString()
        when (mode) {
            1 -> arLauncher.launch(ScanArgs(parentName))
            2 -> scanLauncher.launch(ScanArgs(parentName))
            // Same scanner as mode 2, but with masks turned on.
            3 -> scanLauncher.launch(ScanArgs(parentName, useMasks = true))
            else -> throw IllegalArgumentException("Invalid scanning mode: $mode")
        }
    }

    fun refreshAdapter() {
        // A null hideState shows everything; otherwise projects whose remoteState equals it are
        // hidden.
        val filtered = projects.filter { project ->
            state.hideState == null || project.remoteState != state.hideState
        }.toMutableList()

        // An empty result always rebuilds, so state.showingZeroProjects is still set on first load, when the old
        // and new lists are both empty and compare equal.
        if (visibleProjects != filtered || filtered.isEmpty()) {
            // The selection is captured as projects from the old list before it is replaced, so it
            // can be matched again by identity after rows move.
            val selected = adapter.selectedPositions().map {
                visibleProjects[it]
            }.toSet()
            visibleProjects = filtered
            adapter.setItems(filtered)
            adapter.notifyDataSetChanged()
            state.showingZeroProjects = adapter.items.size == 0
            if (state.selecting) {
                // Each row in the new list is re-selected only if its project was selected before;
                // selected projects that were filtered out are dropped from the count.
                visibleProjects.forEachIndexed { index, project ->
                    adapter.setSelected(index, selected.contains(project))
                }
                state.selectedCount = adapter.selectedCount()
            }
        }
    }

    /**
     * Reloads from the project manager and rebuilds the visible list. It is called on create,
     * after scans, on model changes and after syncing.
     */
    suspend fun loadProjects() {
        getProjectManager().loadProjects()
        // Listeners come off the old project objects before the list is replaced, so each project
        // keeps at most one listener from this screen.
        projects.forEach { it.removeListener(projectListener) }

        projects = getProjectManager().copyProjects().filter { project ->
            project.userId == null ||
                project.userId == getApi().getAccountId()
        }.toMutableList()
        lastPublishTimes.clear()

        projects.forEach {
            lastPublishTimes[it.id] = it.lastSketchfabPublishTimestamp
            it.addListener(projectListener)
        }

        refreshAdapter()

        // Projects whose cover is older than their folder
        val staleProjects = projects.filter { project ->
            (project.getCoverImage()?.version ?: 0L) < project.directory.lastModified()
        }

        if (!staleProjects.isEmpty()) {
            // A second full rebind, posted as its own coroutine, runs only when some cover is
            // stale.
            lifecycleScope.launch {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Attached to every loaded project. Capture and property events redraw the row; state changes
     * refilter; publish-time changes move the baseline; model changes reload everything.
     */
    private fun onProjectChanged(project: LocalProject, action: LocalProjectAction) {
        if (action is PropertyChanged || action is CaptureAdded || action is CapturesRemoved) {
            // The index is looked up now; projects not shown (filtered out) get no row update.
            val index = visibleProjects.indexOf(project)
            if (index != -1) {
                // Posting to Dispatchers.Main keeps adapter calls on the main thread, whatever
                // thread fires the event.
                lifecycleScope.launch(Dispatchers.Main) {
                    adapter.notifyItemChanged(index)
                }
            }
            // A state change can move the project across the hideState filter, so the whole
            // visible list is rebuilt.
            if (action is PropertyChanged && action.properties.contains(Property.State)) {
                lifecycleScope.launch(Dispatchers.Main) {
                    refreshAdapter()
                }
            }
            if (action is PropertyChanged && action.properties.contains(Property.LastSketchfabPublishTimestamp) &&
                project.lastSketchfabPublishTimestamp.after(lastPublishTimes[project.id])
            ) {
                // The baseline is updated, so repeated events with the same timestamp count once.
                lastPublishTimes[project.id] = project.lastSketchfabPublishTimestamp
            }
        } else if (action is ModelChanged) {
            // A new model makes the cover stale, so the list is reloaded, which renews stale covers.
            lifecycleScope.launch {
                loadProjects()
            }
        }
    }

    /**
     * The hourly sync on reconnecting: records the time, brings the projects' states in line with
     * the service (ProjectStateSync) and reloads the list.
     */
    suspend fun syncProjects() {
        // The time is stamped when the sync starts, so the hourly limit counts from the start of
        // the sync rather than its end.
        lastSyncTime = System.currentTimeMillis()
        ProjectStateSync(this).syncProjects(projects, false)
        loadProjects()
    }
}
