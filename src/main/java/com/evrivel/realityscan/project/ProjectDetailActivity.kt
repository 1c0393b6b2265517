/*
 * Shows one project's processed model in a GL view and hosts the edits and actions on it: cropping
 * with a bounding box, mesh-tool vertex selection, restoring the original model, rating, sharing,
 * processing and downloading. onCreate reads the project id from the intent, builds the view
 * model, binding, panel switcher, back callbacks and renderer, and only then launches bindProject,
 * which finds the LocalProject and starts listening to it; until that happens awaitProject polls
 * and most actions return early. Property changes of the view model reach eventRouter, which hands
 * them to the ProjectDetailStateAction registered for those ids, while project changes arrive
 * through onProjectChanged and are copied into the view model by refreshProjectState. Renderer
 * changes are passed to renderContext.executeWithJob, and longer operations run in lifecycleScope
 * with a ProjectDetailCallback on completion.
 */
package com.evrivel.realityscan.project

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.capture2.UnmetPolicyException
import app.core2.ActivityHost
import com.evrivel.realityscan.R
import androidx.lifecycle.LifecycleEventObserver
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.api.MaintenanceModeException
import com.evrivel.realityscan.project.data.FinalizingState
import com.evrivel.realityscan.project.data.ProjectStateSync
import com.evrivel.realityscan.project.data.downloadProject
import com.evrivel.realityscan.project.data.shareProject
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectAction
import com.evrivel.realityscan.project.data.ModelChanged
import com.evrivel.realityscan.project.data.ProjectRating
import com.evrivel.realityscan.project.data.PropertyChanged
import com.evrivel.realityscan.util.ObservableFlag
import com.evrivel.realityscan.util.ResettableProperty
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.d0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.onboarding.getAnalytics
import app.onboarding.getPrefs
import app.onboarding.getProjectManager
import app.scan.ui.ViewerActivityBinding
import app.scan.ui.ScanOptionsBinding
import com.evrivel.realityscan.databinding.ViewContextmenuProjectRateBinding
import com.evrivel.realityscan.util.ChangeNotifier
import app.project.ui.Crop
import app.project.ui.DetailRefreshCoroutine
import app.project.ui.EditMode
import app.project.ui.ModelCropCoroutine
import app.project.ui.ModelSceneRenderer
import app.project.ui.ProjectDetailCallback
import app.project.ui.ProjectDetailResultListener
import app.project.ui.ProjectDetailStateAction
import app.project.ui.ProjectDetailTask
import app.project.ui.ProjectDetailTask2
import app.project.ui.ProjectDetailViewModel
import app.project.ui.ProjectIdsInput
import app.project.ui.ProjectRatingCheckListener
import app.project.ui.ProjectRatingCopyListener
import app.project.ui.RenderModelCoroutine
import app.project.ui.RenderScaleCoroutine
import app.gltf2.GltfReader
import app.undo.GltfSceneCleaner
import app.undo.UndoManager
import app.dravitix.MeshData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.scene.RendererListener
import app.project.ui.ProjectInput2
import app.ui.bindExpansionListeners
import app.project.ui.selectVertices
import app.dravitix.SelectionStep
import app.dravitix.VertexSelector
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import app.ui2.PanelSwitcher
import app.ui2.ViewLayoutListener
import common.ConnectivityHelper
import java.io.File
import android.graphics.Bitmap
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/** ProjectDetailActivity is responsible for showing the detail of a project, allowing the user to edit it and so. */
class ProjectDetailActivity : ActivityHost(), RendererListener {

    /**
     * Started in onResume and stopped in onPause; updateDataUsageState reads the connection and
     * cellular status from it.
     */
    lateinit var connectivityHelper: ConnectivityHelper
    /**
     * The lateinit fields below are set in onCreate; when the intent has no project id, onCreate
     * finishes before setting any of them, which is why onDestroy checks state before using it.
     */
    lateinit var binding: ViewerActivityBinding
    lateinit var panelSwitcher: PanelSwitcher
    lateinit var state: ProjectDetailViewModel
    /**
     * The renderer created in onCreate; the methods here change it only inside
     * renderContext.executeWithJob.
     */
    lateinit var rendering: ModelSceneRenderer
    lateinit var renderContext: RenderContext
    /**
     * Used by syncProject, the single sync step of the checkBackendStatus poll.
     */
    lateinit var projectSync: ProjectStateSync

    /** The mesh-tools session while the mesh tools are open. */
    var undoManager: UndoManager? = null

    /** The box to go back to when the crop is left with back; null when there is none. */
    var originalBounds: BoundingBox? = null

    /**
     * Null until bindProject finds the project and again after onDestroy; the action methods
     * return early while it is null, and awaitProject waits for it.
     */
    var localProject: LocalProject? = null

    /**
     * Replaced by each updateDataUsageState call, which cancels the previous job first; onPause
     * also cancels and clears it.
     */
    var dataUsageJob: Job? = null
    var syncJob: Job? = null
    var ratingJob: Job? = null

    /**
     * Zeroed by resetCropProgress together with the box rotation and the slider, so the three
     * start from the same value.
     */
    var cropProgress: Float = 0f

    var downloadJob: Job? = null
    var loadJob: Job? = null

    /**
     * Added as the property-changed callback of both the view model and its boundingBoxState in
     * onCreate and removed from both in onDestroy.
     */
    val eventRouter = ChangeNotifier()

    /**
     * Runs at construction, before onCreate attaches eventRouter to the view model; each observe
     * call links a set of property ids to a ProjectDetailStateAction of the given kind, and
     * several actions may share one id, as 138 has three.
     */
    init {
        eventRouter.observe(intArrayOf(138), ProjectDetailStateAction(this, 3))
        eventRouter.observe(intArrayOf(138), ProjectDetailStateAction(this, 15))
        eventRouter.observe(intArrayOf(138), ProjectDetailStateAction(this, 16))
        eventRouter.observe(intArrayOf(4), ProjectDetailStateAction(this, 17))
        eventRouter.observe(intArrayOf(109), ProjectDetailStateAction(this, 18))
        eventRouter.observe(intArrayOf(107), ProjectDetailStateAction(this, 4))
        eventRouter.observe(intArrayOf(184, 31, 30), ProjectDetailStateAction(this, 5))
        eventRouter.observe(intArrayOf(31, 29), ProjectDetailStateAction(this, 6))
        eventRouter.observe(intArrayOf(31, 28), ProjectDetailStateAction(this, 7))
        eventRouter.observe(intArrayOf(31), ProjectDetailStateAction(this, 8))
        eventRouter.observe(intArrayOf(31, 30), ProjectDetailStateAction(this, 10))
        eventRouter.observe(intArrayOf(164, 184, 109), ProjectDetailStateAction(this, 11))
        eventRouter.observe(intArrayOf(164), ProjectDetailStateAction(this, 12))
        eventRouter.observe(intArrayOf(184, 163), ProjectDetailStateAction(this, 13))
        eventRouter.observe(intArrayOf(119), ProjectDetailStateAction(this, 14))
    }

    /**
     * The launchers are created as field initializers so they are registered before the activity
     * is started, which registerForActivityResult requires; this one asks for a permission and
     * hands the Boolean grant result to listener kind 0.
     */
    val photoPickerLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        ProjectDetailResultListener<Boolean>(this, 0)
    )
    /**
     * Launched by showExportDialog and openProjectInBrowser, with results going to listener kind
     * 1.
     */
    val shareLauncher = registerForActivityResult(ProjectShareContract(), ProjectDetailResultListener<ProjectShareContract.Output>(this, 1))
    /**
     * Launched by processProject with a one-id list, with results going to listener kind 2.
     */
    val selectionLauncher = registerForActivityResult(ProjectProcessContract(), ProjectDetailResultListener<ProjectProcessContract.Output>(this, 2))

    /**
     * A null box still clears the renderer's box and resets the crop progress, and the stored
     * shape then falls back to BoundingBox.Shape.Box; resetAll reaches this with null when the
     * project has no model source.
     */
    suspend fun applyBoundingBoxShape(box: BoundingBox?) {
        renderContext.executeWithJob { rendering.boundingBox = box }
        resetCropProgress()
        state.boundingBoxState.bbShape = box?.shape ?: BoundingBox.Shape.Box
    }

    /**
     * Waits for the bound project and returns at once when it is not synced; otherwise it syncs,
     * waits 10 s and repeats while the project state is a FinalizingState, so at least one sync
     * always runs. A policy failure is only logged, maintenance mode also shows a message on the
     * selected panel, and any other exception leaves the method.
     */
    suspend fun checkBackendStatus() {
        val project = awaitProject()
        if (!project.synced) {
            return
        }
        try {
            // The state is checked only after each sync and its 10 s delay; if the sync at 20 s
            // ends finalizing, the loop stops at 30 s after three syncs.
            do {
                syncProject(project)
                delay(10.seconds)
            } while (project.state is FinalizingState)
        } catch (e: UnmetPolicyException) {
            Log.e(TAG, "Failed account policy check", e)
        } catch (e: MaintenanceModeException) {
            Log.e(TAG, "Backend is in maintenance mode", e)
            val snackbar = d1_2.a(binding.root)
            snackbar.setAnchorView(panelSwitcher.selectedPanel)
            snackbar.setMessageRes(R.string.general_maintenance)
            // Stays until dismissed
            snackbar.duration = -2
            snackbar.show()
        }
    }

    /**
     * Returns null when the reader reports no bounds; the early return leaves the inline use
     * block, so the reader is closed on that path too.
     */
    suspend fun loadBoundingBoxFromFile(file: File): BoundingBox? {
        return GltfReader(file).use { gltfReader ->
            gltfReader.readUri(file.name)
            BoundingBox.fromMinMax(gltfReader.getBounds() ?: return null)
        }
    }

    // Bind the local project to the UI
    suspend fun bindProject(projectId: String) {
        // Unbind old project if any
        localProject?.removeListener(::onProjectChanged)

        // With an unknown id the method stops here, after the old listener was removed, so nothing
        // is refreshed or bound.
        val project = getProjectManager().findProjectById(projectId) ?: return
        localProject = project
        // The view model is filled from the project before the listener is added and the refresh
        // coroutine starts.
        refreshProjectState()
        localProject?.addListener(::onProjectChanged)
        val boundProject = localProject ?: return
        // The third argument is always true here, where onProjectChanged passes whether the screen
        // is at least RESUMED.
        DetailRefreshCoroutine(boundProject, this, true).invoke(lifecycleScope)
    }

    /**
     * Opens the process screen for this one project only when it has at least 20 captures; with 19
     * the dialog shows instead, its message filled with 20, and nothing is launched.
     */
    fun processProject() {
        val project = localProject ?: return
        // At least 20 pictures are needed to process a model
        if (project.captureCount.get() < 20) {
            MaterialAlertDialogBuilder(this).apply {
                setTitle(R.string.feedback_notEnoughPictures_title)
                setMessage(getString(R.string.feedback_notEnoughPictures_messageSingle, 20))
                setPositiveButton(R.string.general_close, null)
                show()
            }
            return
        }
        selectionLauncher.launch(ProjectIdsInput(listOf(project.id)))
    }

    /**
     * Each PropertyChanged refreshes the whole view model; a State change also starts the refresh
     * coroutine, and a ModelOutdated change copies the flag. A ModelChanged event sets
     * modelDownloaded from whether a model came with it, and other events are ignored.
     */
    private fun onProjectChanged(project: LocalProject, event: LocalProjectAction) {
        when (event) {
            is PropertyChanged -> {
                refreshProjectState()
                val properties = event.properties
                if (properties.contains(LocalProjectAction.Property.State)) {
                    // Taken when the event arrives, not when the coroutine starts.
                    val resumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    lifecycleScope.launch { DetailRefreshCoroutine(project, this@ProjectDetailActivity, resumed).invoke(this) }
                }
                if (properties.contains(LocalProjectAction.Property.ModelOutdated)) {
                    state.modelOutdated = project.isModelOutdated
                }
            }
            is ModelChanged -> {
                state.modelDownloaded = event.model != null
            }
            // The store sends no project message event (yet): the snackbar showing one stays out.
            // is ProjectMessage -> {
            //     lifecycleScope.launch { showProjectMessage(event) }
            // }
            else -> Unit
        }
    }

    /**
     * The screen counts as offline unless it is connected and either the data-usage preference is
     * on or the connection is not cellular: connected on cellular with the preference off gives
     * offline, on a non-cellular connection gives online. The old job is cancelled in both cases
     * and a new one starts only when online.
     */
    fun updateDataUsageState() {
        state.networkOffline = !(connectivityHelper.isConnected() && (getPrefs().dataUsage || !connectivityHelper.isCellular()))
        dataUsageJob?.cancel()
        if (!state.networkOffline) {
            dataUsageJob = lifecycleScope.launch { ProjectDetailTask2(this@ProjectDetailActivity, 6).run() }
        }
    }

    /**
     * First, with no rating or on a context press, the rating is cleared if one exists or else set
     * to a new rating built with contextPressed; then the popup opens only when a rating remains
     * and its positive flag is false. From onRatingClick(false) with no rating, a new rating is
     * stored and the popup opens; with a stored rating it is kept and the popup opens only if that
     * rating is not positive.
     */
    fun showRatingMenu(contextPressed: Boolean) {
        val project = localProject ?: return

        if (state.rating == null || contextPressed) {
            setProjectRating2(
                if (state.rating != null) null else ProjectRating(project.id, contextPressed)
            )
        }

        val ratingLayout = state.rating ?: return
        if (ratingLayout.positive) {
            return
        }

        // The reference holders let the switch, feedback and clear listeners share the current
        // rating and the popup, which is assigned only after the listeners are made.
        val currentRating = Ref.ObjectRef<ProjectRating>()
        currentRating.element = state.rating!!
        val popupWindow = Ref.ObjectRef<PopupWindow>()
        val contentViewBinding = ViewContextmenuProjectRateBinding.inflate(layoutInflater)
        val contentView = contentViewBinding.root
        contentViewBinding.switchPartsMissing.apply {
            isChecked = currentRating.element.partsMissing
            setOnCheckedChangeListener(ProjectRatingCheckListener(this@ProjectDetailActivity, currentRating, 0))
        }
        contentViewBinding.switchPoorQuality.apply {
            isChecked = currentRating.element.poorQuality
            setOnCheckedChangeListener(ProjectRatingCheckListener(this@ProjectDetailActivity, currentRating, 1))
        }
        contentViewBinding.switchTextureWrong.apply {
            isChecked = currentRating.element.textureWrong
            setOnCheckedChangeListener(ProjectRatingCheckListener(this@ProjectDetailActivity, currentRating, 2))
        }
        contentViewBinding.textViewGiveFeedback.setOnClickListener(
            ProjectRatingCopyListener(popupWindow, this, contentViewBinding, currentRating)
        )
        contentViewBinding.textViewClear.setOnClickListener {
            // Clearing drops the rating and closes the popup.
            popupWindow.element?.dismiss()
            setProjectRating2(null)
        }

        // Measure first
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // Measuring with UNSPECIFIED gives the content its natural size, which sets the popup size
        // and the vertical offset below.
        contentView.measure(measureSpec, measureSpec)
        val popupHeight = contentView.measuredHeight
        val window = PopupWindow(contentView, contentView.measuredWidth, popupHeight, true)
        popupWindow.element = window

        val anchorView = binding.listBinding.root
        // The negative y offset moves the popup up by its own height plus the anchor's height plus
        // a further amount, so it sits above the anchor rather than below it; a 300 px popup over
        // a 100 px anchor gets an offset of -400 minus that amount.
        window.showAsDropDown(
            anchorView,
            0,
            -popupHeight - anchorView.height - b4_2.a(this, 8f).toInt(),
            Gravity.END
        )
    }

    /**
     * Returns without launching while no project is bound.
     */
    fun showExportDialog(isSharing: Boolean) {
        val project = localProject ?: return
        val title = getString(R.string.projectDetail_title)
        // The share form (parent 2, this screen) is where the model is exported to the hosting
        // site, whether it is shared the first time or again.
        shareLauncher.launch(ProjectInput2(2, project.id, title))
    }

    /**
     * Needs a model source and does nothing while a restore runs. Unconfirmed, it shows a prompt
     * whose confirm button calls back with true; confirmed, it sets modelRestoring before
     * launching, so later taps are ignored until ProjectDetailCallback kind 8 gets the job's
     * result or failure.
     */
    fun restoreOriginalModel(confirmed: Boolean) {
        val project = localProject ?: return
        val originalFile = project.modelSource ?: return
        if (state.modelRestoring) {
            return
        }
        if (confirmed.not()) {
            MaterialAlertDialogBuilder(this).apply {
                setTitle(R.string.projectDetail_restoreOriginalModel_prompt_title)
                setMessage(R.string.projectDetail_restoreOriginalModel_prompt_message)
                setPositiveButton(R.string.projectDetail_restoreOriginalModel_prompt_confirm) { _, _ -> restoreOriginalModel(true) }
                setNegativeButton(R.string.general_cancel, null)
                show()
            }
            return
        }
        state.modelRestoring = true
        lifecycleScope.launch { originalFile.runWithFile { file -> restoreOriginal(file, project) } }
            .invokeOnCompletion { ProjectDetailCallback(this, 8)(it) }
    }

    /**
     * Launches the same share form input as showExportDialog.
     */
    fun openProjectInBrowser() {
        val project = localProject ?: return
        val projectId = project.id
        val title = getString(R.string.projectDetail_title)
        shareLauncher.launch(ProjectInput2(2, projectId, title))
    }

    fun openSketchfabLink() {
        val link = state.sketchfabLink ?: return
        val uri = Uri.parse(link) ?: return
        // The project id goes into the analytics event only for a synced project; otherwise null
        // is sent.
        val projectId = if (localProject?.synced == true) localProject?.id else null
        getAnalytics().submitEvent(AEvent.ViewOnSketchfab(projectId, AParam.ScreenName.ProjectDetail))
        g0_2.c(binding.root, uri)
    }

    /**
     * The tip is chosen at random in onCreate: tip 5 opens the documentation page and logs the
     * link with the footer text, tips 4 and 6 open the settings screen with this screen's title
     * and parent id 4, and any other tip does nothing.
     */
    fun onHelpClicked() {
        when (state.tip) {
            5 -> {
                g0_2.c(binding.root, Uri.parse("https://docs.example/mobile-documentation"))
                getAnalytics().submitEvent(
                    AEvent.InvokeExternalLink(
                        binding.detailBinding.footerText.text.toString(),
                        "https://docs.example/mobile-documentation",
                        AParam.ScreenName.ProjectDetail
                    )
                )
            }
            4, 6 -> {
                startActivity(
                    Intent().setClassName(this, "com.evrivel.realityscan.SettingsActivity")
                        .putExtra("SettingsActivity.parent_name", binding.titleBar.text)
                        .putExtra("SettingsActivity.parent_id", 4)
                )
            }
        }
    }

    /** Turns the free view (the gizmo arrows with the box hidden) to look at the box from [view]. */
    suspend fun applyBoundingBoxView(view: BoundingBox.View) {
        renderContext.executeWithJob { rendering.onViewSelected(view) }
    }

    fun resetCropProgress() {
        cropProgress = 0f
        state.boundingBoxState.bbRotation = 0f
        binding.panelBinding.slider.value = 0f
    }

    /**
     * The rating is stored both in the view model and in the per-project preferences, which
     * refreshProjectState reads back. The analytics value is 0 for no rating, 1 for positive and
     * -1 for negative, and a cleared rating sends null for the three fault flags.
     */
    fun setProjectRating2(rating: ProjectRating?) {
        val project = localProject ?: return
        state.rating = rating
        getPrefs().setProjectRating(project.id, rating)
        getAnalytics().submitEvent(
            AEvent.ModelRating(
                project.id,
                when (rating?.positive) {
                    null -> 0
                    true -> 1
                    false -> -1
                },
                rating?.partsMissing,
                rating?.poorQuality,
                rating?.textureWrong
            )
        )
    }

    /**
     * Copies the bound project into the view model; modelDownloaded reflects whether the model
     * file exists at the moment of the call.
     */
    fun refreshProjectState() {
        val project = localProject ?: return
        state.apply {
            projectName = project.displayName
            modelOutdated = project.isModelOutdated
            modelDownloaded = project.modelFile.exists()
            modelCompatible = project.hasSupportedProcessBuild
            sketchfabLink = project.exportLink
            // True when the model was cropped after it was last published.
            sketchfabDirty = project.lastSketchfabPublishTimestamp.compareTo(project.lastCropTimestamp) < 0
            projectState = project.state
            rating = getPrefs().getProjectRating(project.id)
        }
    }

    /**
     * Polls every DELAY_PROJECT_FETCH ms until a project is bound; if none ever is, it keeps
     * waiting until its coroutine is cancelled.
     */
    suspend fun awaitProject(): LocalProject {
        while (true) {
            localProject?.let { return it }
            delay(DELAY_PROJECT_FETCH.milliseconds)
        }
    }

    /** The crop panel's apply button (RendererListener's start). */
    override fun onStart2() = onApplyCrop()

    /**
     * modelCropping is set before the crop coroutine starts; ProjectDetailCallback kind 3 receives
     * the job's completion result or failure.
     */
    fun onApplyCrop() {
        val project = localProject ?: return
        state.modelCropping = true
        lifecycleScope.launch { ModelCropCoroutine(project, this@ProjectDetailActivity)() }
            .invokeOnCompletion { ProjectDetailCallback(this, 3)(it) }
    }

    /**
     * Only logs the value as a rotate action on the crop screen.
     */
    override fun onScale(i: Float) {
        getAnalytics().submitEvent(AEvent.RotateAction(i, AParam.ScreenName.Crop))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a project id the screen finishes before any lateinit field is set.
        val projectId = intent.getStringExtra(EXTRA_PROJECT_ID) ?: run {
            Log.e(TAG, "Missing project id")
            finish()
            return
        }
        connectivityHelper = ConnectivityHelper(this)
        projectSync = ProjectStateSync(this)

        state = ProjectDetailViewModel().apply {
            // A random index into the tips image array; the array must not be empty, as random()
            // throws on an empty range.
            tip = (0 until resources.getIntArray(R.array.tips_images).size).random()
            renderGrid = getPrefs().showGridLines
        }

        state.addOnPropertyChangedCallback(eventRouter)
        state.boundingBoxState.addOnPropertyChangedCallback(eventRouter)
        binding = DataBindingUtil.setContentView<ViewerActivityBinding>(this, R.layout.activity_project_detail)
        g0_2.b(binding.root, false)
        val panels = arrayOf(
            binding.toolbarBinding.panel,
            binding.panelBinding.panelLayout,
            binding.dialogBinding.panelLayout
        )
        // The three panel layouts are handed over as varargs; selecting View.NO_ID below starts
        // with none selected.
        panelSwitcher = PanelSwitcher(lifecycleScope, *panels)
        panelSwitcher.bindExpansionListeners(AParam.ScreenName.ProjectDetail, AParam.ScreenName.Crop, AParam.ScreenName.Crop)
        panelSwitcher.selectPanel(View.NO_ID, false)
        binding.setViewModel(state)
        binding.setActivity(this)

        // Each back callback is tied to a view-model property id also observed in init; the back
        // dispatcher tries the most recently added enabled callback first, so the
        // running-operation callback goes ahead of the mesh tools, which go ahead of the bounding
        // box.
        val operationCallback = ObservableFlag(119, state::modelOperationRunning, null)
        val meshToolsCallback = ResettableProperty(109, state::meshTools, null)
        val backCallbacks = listOf(
            ResettableProperty(184, state::showBoundingBox, ProjectDetailStateAction(this, 2)),
            meshToolsCallback,
            operationCallback
        )
        for (callback in backCallbacks) {
            onBackPressedDispatcher.addCallback(this, callback)
            callback.register(eventRouter)
        }

        val renderer = ModelSceneRenderer(this)
        renderer.setClearColor(ContextCompat.getColor(this, R.color.general_bg_dark1))
        // This is still the view model's initial value, because bindProject has not run yet; the
        // visibility is marked pending only when the target actually changes.
        val modelVisible = state.modelDownloaded
        val modelVisibility = renderer.modelVisibility
        if (modelVisibility.targetShown != modelVisible) {
            modelVisibility.targetShown = modelVisible
            modelVisibility.pending = true
        }
        renderer.onViewSelectedListener = ProjectDetailStateAction(this, 1)
        rendering = renderer

        // The render context wraps the GL surface and the renderer and gets every lifecycle event
        // of this activity through the observer below.
        val context = RenderContext(this, binding.glSurfaceView, renderer)
        // The GL surface follows the screen's lifecycle (LifecycleDispatchObserver kind 0).
        lifecycle.addObserver(LifecycleEventObserver { _, event -> context.onLifecycleEvent(event) })
        renderer.observeLifecycle(lifecycle)
        renderContext = context

        lifecycleScope.launch { ProjectDetailTask2(this@ProjectDetailActivity, 8).run() }

        panelSwitcher.listener = { ProjectDetailCallback(this, 0)(it) }
        d0_2.a(binding.detailBinding.progressBar)

        // A finished selection gesture goes to selectVertices with its mode and points;
        // multi-pointer touches go to ProjectDetailCallback kind 1, whose result is cast to
        // Boolean.
        binding.selectionView.onSelectionFinished = { mode, points -> selectVertices(this, mode, points) }
        binding.selectionView.multiPointerTouchHandler = { ProjectDetailCallback(this, 1)(it) as Boolean }
        binding.selectionView.addOnLayoutChangeListener(ViewLayoutListener(2, this))

        // Launched last, once every lateinit field is set, since refreshProjectState and
        // onProjectChanged write to the view model.
        lifecycleScope.launch { bindProject(projectId) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when onCreate finished early; the project listener was already removed in
        // onPause.
        if (::state.isInitialized) {
            state.removeOnPropertyChangedCallback(eventRouter)
            state.boundingBoxState.removeOnPropertyChangedCallback(eventRouter)
        }
        localProject = null
    }

    /**
     * Stops connectivity updates, cancels the data-usage job and removes the project listener, so
     * project events while paused do not reach this screen.
     */
    override fun onPause() {
        super.onPause()
        connectivityHelper.stop()
        dataUsageJob?.cancel()
        dataUsageJob = null
        localProject?.removeListener(::onProjectChanged)
    }

    /**
     * The refresh catches project changes missed while paused; removing the listener before adding
     * it keeps it from being added twice. Before the first bind both calls do nothing and
     * bindProject adds the listener.
     */
    override fun onResume() {
        super.onResume()
        connectivityHelper.start(true, ProjectDetailStateAction(this, 0))
        refreshProjectState()
        localProject?.removeListener(::onProjectChanged)
        localProject?.addListener(::onProjectChanged)
    }

    /**
     * Inflates the model menu bound to the view model and this activity, sizes it to its measured
     * content and shows it below the button; the restore entry closes the menu before the restore
     * prompt.
     */
    fun onShowModelMenu(menuButton: View) {
        val menuBinding = (DataBindingUtil.inflate<ScanOptionsBinding>(layoutInflater, R.layout.view_contextmenu_detail, null, false)).apply {
            mViewModel = state
            mActivity = this@ProjectDetailActivity
            executePendingBindings()
        }
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        menuBinding.root.measure(measureSpec, measureSpec)
        val window = PopupWindow(
            menuBinding.root,
            menuBinding.root.measuredWidth,
            menuBinding.root.measuredHeight,
            true
        )
        menuBinding.mPopupWindow = window
        // Restoring the original model (it asks first) is the menu's last entry.
        menuBinding.root.findViewById<View>(R.id.textView_restoreOriginal).setOnClickListener {
            window.dismiss()
            restoreOriginalModel(false)
        }
        menuBinding.invalidateAll()
        window.showAsDropDown(menuButton, 0, b4_2.a(this, 6f).toInt(), Gravity.START)
    }

    /** Download the processed model (info panel "download" and "try again"). */
    fun onDownload() {
        // Does nothing while no project is bound; the download runs in lifecycleScope.
        val project = localProject ?: return
        lifecycleScope.launch {
            LocalProject.DEFAULT_HELPER.downloadProject(this@ProjectDetailActivity, project, true)
        }
    }

    /** Process the project (info panel "process" and "try again"). */
    fun onProcess() = processProject()

    /** Back to the scanner to add pictures to this project. */
    fun onTakeMorePictures() {
        // Starts the AR scanner by class name with this project's id and this screen's title as
        // parent name.
        val project = localProject ?: return
        startActivity(
            Intent().setClassName(this, "com.evrivel.realityscan.scan.ar.ScanArActivity")
                .putExtra("ScanBaseActivity.project_id", project.id)
                .putExtra("ScanBaseActivity.parent_name", getString(R.string.projectDetail_title))
        )
    }

    fun onSketchfabView() = openSketchfabLink()

    /** The failed share is acknowledged: the project goes back to its remote state. */
    fun onConfirmShareFailed() {
        // The cleared local state is flushed at once, and the project is saved in lifecycleScope.
        val project = localProject ?: return
        project.localState = null
        project.flushChanges()
        lifecycleScope.launch { project.save() }
    }

    /** Share the project to the hosting site again, updating the published model. */
    suspend fun shareProject(project: LocalProject) {
        LocalProject.DEFAULT_HELPER.shareProject(this, project, AParam.ScreenName.ProjectDetail)
    }

    /** One remote state sync of [project] (the 10 s poll while it is processed). */
    suspend fun syncProject(project: LocalProject) {
        projectSync.syncProjects(listOf(project), false)
    }


    /** Moves the camera to the crop view of the box or back to the free view; true for the crop view. */
    suspend fun moveCamera(mode: EditMode): Boolean = renderContext.executeWithJob { rendering.moveCamera(mode) }

    /** Turns the crop box by [delta] degrees. */
    suspend fun scaleModel(delta: Float) {
        // The scale coroutine of kind 0 runs inside executeWithJob with the given delta.
        renderContext.executeWithJob { RenderScaleCoroutine(0, this@ProjectDetailActivity, delta)() }
    }

    /** The matcap texture for the model, or null when the asset can't be read. */
    fun captureMatCapToBitmap(): Bitmap? = kotlinx.coroutines.runBlocking { ProjectDetailTask(this@ProjectDetailActivity, 0).run() } as Bitmap?

    /**
     * The mesh-tools selection changed: the selected vertices are shown as selected triangles (a
     * triangle is selected when all its vertices are), and the count goes to the state.
     */
    suspend fun changeComputed(meshData: MeshData) {
        // Without a mesh-tools session or with an empty selection the empty set goes to the
        // renderer, which clears the shown selection; otherwise the file is read on the IO
        // dispatcher under the session's exclusive lock.
        val session = undoManager?.tempModelFile
        val triangles = if (session != null && meshData.selection.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                session.runExclusive { selectedTriangles(session.file, meshData.selection) }
            }
        } else {
            emptySet()
        }
        renderContext.executeWithJob { rendering.gltfRenderer.updateSelection(triangles) }
    }

    /** Records the selection [selector] makes with [operation] in the mesh-tools session. */
    suspend fun apply(operation: SelectionOperation, selector: VertexSelector) {
        // Does nothing when no mesh-tools session is open.
        undoManager?.recordOperation(SelectionStep(operation, selector))
    }

    /** Leaves the crop; [apply] crops the model to the box first. */
    fun closeCrop(apply: Boolean) {
        if (apply) onApplyCrop() else state.showBoundingBox = false
    }

    /** The box goes back to the model's bounds and the view to its start. */
    suspend fun resetAll() {
        // Without a model source the box is null, so applyBoundingBoxShape clears it and falls
        // back to the plain box shape before the view is reset.
        val project = localProject ?: return
        val box = project.modelSource?.runWithFile { loadBoundingBoxFromFile(it) }
        applyBoundingBoxShape(box)
        resetView()
    }

    suspend fun resetView() {
        renderContext.executeWithJob { rendering.resetView() }
    }

    /** Thumbs up (true) or down (false); the down choice opens the fault switches. */
    fun onRatingClick(positive: Boolean) {
        val project = localProject ?: return
        val current = state.rating
        if (positive) {
            // A second thumbs up clears the rating.
            setProjectRating2(if (current?.positive == true) null else ProjectRating(project.id, true))
        } else {
            showRatingMenu(false)
        }
    }

    /**
     * Delegates to DeleteProjectCoroutine with this screen.
     */
    suspend fun deleteProject(project: LocalProject) {
        app.project.ui.DeleteProjectCoroutine(project, this)()
    }

    /**
     * Restores the model as it was downloaded: every scene but the first is dropped. With only the
     * first scene there is nothing to restore, which a dialog says.
     */
    suspend fun restoreOriginal(modelFile: File, project: LocalProject) {
        // Every scene index but 0 is listed: a model with scenes 0, 1 and 2 gives [1, 2], and a
        // model with one scene gives an empty list and the no-changes dialog.
        val extraScenes = GltfReader(modelFile).use { reader ->
            val model = reader.readUri(modelFile.name)
            model.scenes.indices.filter { it != 0 }
        }
        if (extraScenes.isEmpty()) {
            MaterialAlertDialogBuilder(this).apply {
                setTitle(R.string.projectDetail_restoreOriginalModel_noChanges_title)
                setMessage(R.string.projectDetail_restoreOriginalModel_noChanges_message)
                setPositiveButton(R.string.general_ok, null)
                show()
            }
            return
        }
        withContext(Dispatchers.IO) {
            // The cleaner writes its result over the same file on the IO dispatcher.
            GltfSceneCleaner(project.tempDir).filterScenes(modelFile, modelFile, extraScenes, 0)
        }
        // An open mesh-tools session edited the model that is gone now.
        undoManager?.commit(true)
        // The box and polygon count are read again from the rewritten file before the model is
        // rendered again with RenderModelCoroutine kind 1.
        val boundingBox = loadBoundingBoxFromFile(modelFile)
        project.updateBoundingBox(boundingBox, false)
        state.modelPolygonCount = GltfReader(modelFile).use { mf_2.b(it.readUri(modelFile.name)) }
        renderContext.executeWithJob { RenderModelCoroutine(this@ProjectDetailActivity, modelFile, 1)() }
    }

    companion object {
        private const val TAG = "ProjectDetailActivity"
        private const val EXTRA_PROJECT_ID = "ProjectDetailActivity.project_id"
        /**
         * The awaitProject polling interval in milliseconds.
         */
        private const val DELAY_PROJECT_FETCH = 20L

        /**
         * The triangles of the default scene of [file] whose three vertices are all in [selection]
         * (vertices numbered as the mesh tools number them: primitive in the high 32 bits), each
         * primitive's triangles numbered on from the previous primitive's.
         */
        suspend fun selectedTriangles(file: File, selection: Set<Long>): Set<Int> = GltfReader(file).use { reader ->
            val model = reader.readUri(file.name)
            val triangles = HashSet<Int>()
            // The running triangle number across primitives, so numbers stay unique in the whole
            // scene.
            var first = 0
            mf_2.c(model, model.scene).forEachIndexed { primitiveIndex, (primitive, _) ->
                val accessor = model.accessors[primitive.indices]
                // The primitive index fills the high 32 bits of each vertex key: vertex 5 of
                // primitive 1 becomes (1 shl 32) or 5 = 4294967301.
                val high = primitiveIndex.toLong() shl 32
                var triangle = first
                val corners = LongArray(3)
                var corner = 0
                // corner and corners live outside the chunk callback, so a triangle whose indices
                // are split between two 3000-index chunks is still assembled.
                reader.forEachAccessorChunk(primitive.indices, 3000) { buffer, _ ->
                    while (buffer.hasRemaining()) {
                        corners[corner++] = high or mf_2.g(accessor, buffer)
                        if (corner == 3) {
                            // A triangle counts only when all three keys are selected; the
                            // triangle number still advances for every full triple.
                            if (corners.all { it in selection }) triangles += triangle
                            triangle++
                            corner = 0
                        }
                    }
                }
                // The next primitive's numbers continue from here: when primitive 0 has 4
                // triangles, primitive 1 starts at 4.
                first = triangle
            }
            triangles
        }
    }
}
