package com.evrivel.realityscan.project

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.capture2.MaintenanceException
import app.capture2.UnmetPolicyException
import com.evrivel.realityscan.R
import com.evrivel.realityscan.SettingsActivity
import com.evrivel.realityscan.glutil.ReceiverLifecycleObserver
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.data.FinalizingState
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectAction
import com.evrivel.realityscan.project.data.ModelChanged
import com.evrivel.realityscan.project.data.ProjectMessage
import com.evrivel.realityscan.project.data.ProjectRating
import com.evrivel.realityscan.project.data.ProjectStateSync
import com.evrivel.realityscan.project.data.PropertyChanged
import com.evrivel.realityscan.sketchfab.SketchfabResultContract
import com.evrivel.realityscan.util.PropertyBackCallback
import com.evrivel.realityscan.util.ToggleBackCallback
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.d0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import core.getAnalytics
import core.getPrefs
import core.getProjectManager
import databinding.ActivityProjectDetailBinding
import databinding.ViewContextmenuDetailBinding
import databinding.ViewContextmenuProjectRateBinding
import com.evrivel.realityscan.util.ChangeNotifier
import detail.CropApplyTask
import detail.DetailLaunchTask
import detail.ExportResultCallback
import app.project.ui.ModelSceneRenderer
import app.project.ui.ProjectDetailClickListener
import app.project.ui.ProjectDetailResultListener
import app.project.ui.ProjectDetailStateAction
import app.project.ui.ProjectDetailViewModel
import app.project.ui.ProjectIdsInput
import detail.ProjectLaunchTask
import detail.ProjectLinkInput
import app.project.ui.ProjectRatingCheckListener
import app.project.ui.ProjectRatingCopyListener
import detail.ProjectStateTask
import export.ExportContract
import gltf.GltfReader
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.scene.RendererListener
import app.camera2.MultiRoleHolder
import app.project.ui.ProjectInput2
import app.ui2.ActionDispatcher
import ui.ClickHandler
import app.ui2.PanelSwitcher
import app.ui2.ViewLayoutListener
import viewer.SceneTask
import viewer.bindPanelAnalytics
import viewer.loadProjectModel
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/** ProjectDetailActivity is responsible for showing the detail of a project, allowing the user to edit it and so. */
class ProjectDetailActivity : AppCompatActivity(), RendererListener {

    lateinit var connectivityHelper: MultiRoleHolder
    lateinit var binding: ActivityProjectDetailBinding
    lateinit var panelSwitcher: PanelSwitcher
    lateinit var state: ProjectDetailViewModel
    lateinit var glView: ModelSceneRenderer
    lateinit var renderContext: RenderContext
    lateinit var projectSync: ProjectStateSync

    var localProject: LocalProject? = null

    var dataUsageJob: Job? = null
    var syncJob: Job? = null
    var ratingJob: Job? = null

    var cropProgress: Float = 0f

    var downloadJob: Job? = null
    var loadJob: Job? = null

    val eventRouter = ChangeNotifier()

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
     * registerForActivityResult must run before the activity is started. Property initializers
     * satisfy that.
     */
    val photoPickerLauncher = registerForActivityResult(
        SketchfabResultContract(3),
        ProjectDetailResultListener(this, 0)
    )
    val shareLauncher = registerForActivityResult(ProjectWebContract(), ProjectDetailResultListener(this, 1))
    val selectionLauncher = registerForActivityResult(ProjectProcessContract(), ProjectDetailResultListener(this, 2))
    val sketchfabLauncher = registerForActivityResult(ExportContract(), ExportResultCallback(0))

    enum class Output {
        None,
        Shared,
        Deleted,
    }

    /**
     * A null box falls back to the plain Box shape. Crop progress and rotation are reset so the
     * new shape starts unrotated.
     */
    suspend fun applyBoundingBoxShape(box: BoundingBox?) {
        renderContext.executeWithJob(SceneTask(this, box, null, 11))
        resetCropProgress()
        state.boundingBoxState.setBbShape(box?.shape ?: BoundingBox.Shape.Box)
    }

    /**
     * Does nothing for a project that is not synced. Otherwise it syncs at least once, then every
     * 10 s while the project stays in FinalizingState. Either exception ends polling for good.
     */
    suspend fun checkBackendStatus() {
        val project = awaitProject()
        if (!project.synced) {
            return
        }
        try {
            do {
                projectSync.syncProjects(listOf(project), false)
                delay(10.seconds)
            } while (project.state is FinalizingState)
        } catch (e: UnmetPolicyException) {
            // A policy failure is only logged. The user sees nothing.
            Log.e(TAG, "Failed account policy check", e)
        } catch (e: MaintenanceException) {
            Log.e(TAG, "Backend is in maintenance mode", e)
            // The snackbar is anchored to the selected panel rather than the bottom of the root
            // view.
            val snackbar = d1_2.a(binding.root)
            snackbar.setAnchorView(panelSwitcher.selectedPanel)
            snackbar.setText(R.string.general_maintenance)
            // Stays until dismissed
            snackbar.duration = -2
            snackbar.show()
        }
    }

    suspend fun loadBoundingBoxFromFile(file: File): BoundingBox? {
        // use() closes the reader even when reading or bounds computation throws.
        return GltfReader(file).use { gltfReader ->
            gltfReader.readUri(file.name)
            BoundingBox.fromMinMax(gltfReader.getBounds())
        }
    }

    // Bind the local project to the UI
    suspend fun bindProject(projectId: String) {
        // Unbind old project if any
        localProject?.removeListener(::onProjectChanged)

        // An unknown id returns here, and no project gets a listener.
        val project = getProjectManager(this).findProjectById(projectId) ?: return
        localProject = project
        // State is refreshed before the listener is attached, so change events start from current
        // values.
        refreshProjectState()
        localProject?.addListener(::onProjectChanged)
        val boundProject = localProject ?: return
        loadProjectModel(this, boundProject, true)
    }

    fun processProject() {
        val project = localProject ?: return
        // At least 20 pictures are needed to process a model
        if (project.captureCount.get() < 20) {
            MaterialAlertDialogBuilder(this).apply {
                setTitle(R.string.feedback_notEnoughPictures_title)
                // The same 20 is passed to the message so the dialog and the check agree.
                setMessage(getString(R.string.feedback_notEnoughPictures_messageSingle, 20))
                setPositiveButton(R.string.general_close, null)
                show()
            }
            return
        }
        selectionLauncher.launch(ProjectIdsInput(listOf(project.id)))
    }

    private fun onProjectChanged(project: LocalProject, event: LocalProjectAction) {
        when (event) {
            is PropertyChanged -> {
                refreshProjectState()
                val properties = event.properties
                if (properties.contains(LocalProjectAction.Property.State)) {
                    // Whether the screen is resumed is captured when the event arrives, not when
                    // the task runs.
                    val resumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    lifecycleScope.launch(block = ProjectStateTask(project, this, resumed, null))
                }
                if (properties.contains(LocalProjectAction.Property.ModelOutdated)) {
                    state.modelOutdated = project.isModelOutdated
                }
            }
            is ModelChanged -> {
                state.modelDownloaded = event.model != null
            }
            is ProjectMessage -> {
                lifecycleScope.launch(block = ProjectLaunchTask(this, event, null, 3))
            }
            else -> Unit
        }
    }

    fun updateDataUsageState() {
        state.networkOffline = !connectivityHelper.isNetworkUsable(getPrefs(this).dataUsage)
        // The previous job is cancelled first so at most one data usage job runs. While offline,
        // none runs.
        dataUsageJob?.cancel()
        if (!state.networkOffline) {
            dataUsageJob = lifecycleScope.launch(block = DetailLaunchTask(this, null, 6))
        }
    }

    fun showRatingMenu(contextPressed: Boolean) {
        val project = localProject ?: return

        // With no rating, or on a context press, this toggles: an existing rating is cleared and a
        // missing one is created.
        if (state.rating == null || contextPressed) {
            setProjectRating2(
                if (state.rating != null) null else ProjectRating(project.id, contextPressed)
            )
        }

        // The popup opens only when a rating remains and its positive flag is false.
        val ratingLayout = state.rating ?: return
        if (ratingLayout.positive) {
            return
        }

        // The switch listeners share this holder, so a change made through one switch is seen by
        // the others.
        val currentRating = Ref.ObjectRef<ProjectRating>()
        currentRating.element = state.rating!!
        // Filled only after the window is built, because the listeners must exist before the
        // content is measured.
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
        contentViewBinding.textViewClear.setOnClickListener(ClickHandler(popupWindow, 5, this))

        // Measure first
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        contentView.measure(measureSpec, measureSpec)
        val popupHeight = contentView.measuredHeight
        // PopupWindow needs explicit sizes. UNSPECIFIED lets the content report its natural size.
        val window = PopupWindow(contentView, contentView.measuredWidth, popupHeight, true)
        popupWindow.element = window

        val anchorView = binding.layoutRating.root
        window.showAsDropDown(
            anchorView,
            0,
            -popupHeight - anchorView.height - b4_2.a(this, 8f).toInt(),
            Gravity.END
        )
    }

    fun showExportDialog(isSharing: Boolean) {
        val project = localProject ?: return
        val title = getString(R.string.projectDetail_title)
        sketchfabLauncher.launch(
            ProjectInput2(
                title,
                project.id,
                isSharing,
                project.isShared,
            )
        )
    }

    fun restoreOriginalModel(confirmed: Boolean) {
        val project = localProject ?: return
        val originalFile = project.getModelSource() ?: return
        // Guards against starting a second restore while one is running.
        if (state.modelRestoring) {
            return
        }
        if (confirmed.not()) {
            // Without confirmation, a dialog is shown whose confirm button calls this again with
            // true.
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
        lifecycleScope.launch(block = androidx.lifecycle.p0_2(originalFile, this, project, null, 29))
            .invokeOnCompletion(ProjectDetailClickListener(this, 8))
    }

    fun openProjectInBrowser() {
        val project = localProject ?: return
        val projectId = project.id ?: return
        val title = getString(R.string.projectDetail_title)
        shareLauncher.launch(ProjectLinkInput(2, projectId, title))
    }

    fun openSketchfabLink() {
        val link = state.sketchfabLink ?: return
        val uri = Uri.parse(link) ?: return
        // The project id is reported only for synced projects.
        val projectId = if (localProject?.synced == true) localProject?.id else null
        getAnalytics(this).submitEvent(AEvent.ViewOnSketchfab(projectId, AParam.ScreenName.ProjectDetail))
        g0_2.c(binding.root, uri)
    }

    fun onHelpClicked() {
        when (state.tip) {
            5 -> {
                g0_2.c(binding.root, Uri.parse("https://docs.example/mobile-documentation"))
                getAnalytics(this).submitEvent(
                    AEvent.InvokeExternalLink(
                        binding.layoutInfo.textViewHelp.text.toString(),
                        "https://docs.example/mobile-documentation",
                        AParam.ScreenName.ProjectDetail
                    )
                )
            }
            // Tips 4 and 6 open settings. Tip 5 opens the help link. Any other tip does nothing.
            4, 6 -> {
                startActivity(
                    Intent(this, SettingsActivity::class.java)
                        .putExtra("SettingsActivity.parent_name", binding.textViewTitle.text)
                        .putExtra("SettingsActivity.parent_id", 4)
                )
            }
        }
    }

    fun resetCropProgress() {
        cropProgress = 0f
        state.boundingBoxState.rotation = 0f
        binding.layoutCrop.sliderRotation.value = 0f
    }

    fun setProjectRating2(rating: ProjectRating?) {
        val project = localProject ?: return
        state.rating = rating
        // The rating is stored per project id. Null clears the stored rating.
        getPrefs(this).setProjectRating(project.id, rating)
        getAnalytics(this).submitEvent(
            AEvent.ModelRating(
                project.id,
                when (rating?.positive) {
                    // For analytics, no rating is 0, positive is 1 and negative is -1.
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

    fun refreshProjectState() {
        val project = localProject ?: return
        state.apply {
            projectName = project.displayName
            modelOutdated = project.isModelOutdated
            modelDownloaded = project.modelFile.exists()
            processing = project.isProcessing()
            processingMessage = project.getProcessingMessage()
            // True when getCreated2() compares below lastCropTimestampProperty.
            sketchfabDirty = project.created.compareTo(project.lastCropTimestamp) < 0
            projectState = project.localState
            rating = getPrefs(this@ProjectDetailActivity).getProjectRating(project.id)
        }
    }

    /**
     * Polls every DELAY_PROJECT_FETCH ms until a project is bound. It never returns otherwise, but
     * cancelling the coroutine ends the delay.
     */
    suspend fun awaitProject(): LocalProject {
        while (true) {
            localProject?.let { return it }
            delay(DELAY_PROJECT_FETCH.milliseconds)
        }
    }

    override fun onApplyCrop() {
        val project = localProject ?: return
        state.cropApplying = true
        lifecycleScope.launch(block = CropApplyTask(project, this, null))
            .invokeOnCompletion(ProjectDetailClickListener(this, 3))
    }

    override fun onScale(i: Float) {
        getAnalytics(this).submitEvent(AEvent.RotateAction(i, AParam.ScreenName.Crop))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing here leaves every lateinit unset. onDestroy therefore checks state before
        // touching it.
        val projectId = intent.getStringExtra(EXTRA_PROJECT_ID) ?: run {
            Log.e(TAG, "Missing project id")
            finish()
            return
        }
        connectivityHelper = MultiRoleHolder(this, 3)
        projectSync = ProjectStateSync(this)

        state = ProjectDetailViewModel().apply {
            // Picks a random index into tips_images. An empty array makes random() throw.
            tip = (0 until resources.getIntArray(R.array.tips_images).size).random()
            renderGrid = getPrefs(this@ProjectDetailActivity).showGridLines
        }

        // The router is attached before binding, so values set by the binding also reach the
        // observers.
        state.addOnPropertyChangedCallback(eventRouter)
        state.boundingBoxState.addOnPropertyChangedCallback(eventRouter)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_project_detail)
        g0_2.b(binding.root, false)
        val panels = arrayOf(
            binding.layoutEdit.panelEdit,
            binding.layoutCrop.panelCrop,
            binding.layoutMeshTools.panelMeshTools
        )
        panelSwitcher = PanelSwitcher(lifecycleScope, panels)
        bindPanelAnalytics(
            panelSwitcher,
            arrayOf(AParam.ScreenName.ProjectDetail, AParam.ScreenName.Crop, AParam.ScreenName.Crop)
        )
        // Starts with no panel selected.
        panelSwitcher.selectPanel(View.NO_ID, false)
        binding.viewModel = state
        binding.activity = this

        val operationCallback = PropertyBackCallback(119, state::modelOperationRunning, null)
        val meshToolsCallback = ToggleBackCallback(109, state::meshTools, null)
        // The dispatcher calls the most recently added enabled callback first. The
        // running-operation callback therefore wins over mesh tools, and mesh tools over the
        // bounding box.
        val backCallbacks = listOf(
            ToggleBackCallback(184, state::showBoundingBox, ProjectDetailStateAction(this, 2)),
            meshToolsCallback,
            operationCallback
        )
        for (callback in backCallbacks) {
            onBackPressedDispatcher.addCallback(this, callback)
            callback.attach(eventRouter)
        }

        val renderer = ModelSceneRenderer(this)
        renderer.setClearColor(ContextCompat.getColor(this, R.color.general_bg_dark1))
        val modelVisible = state.isModelDownloaded()
        val modelVisibility = renderer.modelVisibility
        // The visibility is written and flagged only when it differs, so an unchanged value
        // triggers no renderer update.
        if (modelVisibility.value != modelVisible) {
            modelVisibility.value = modelVisible
            modelVisibility.changed = true
        }
        renderer.onViewSelected = ProjectDetailStateAction(this, 1)
        glView = renderer

        val context = RenderContext(this, binding.glSurfaceView, renderer)
        lifecycle.addObserver(ReceiverLifecycleObserver(0, context))
        renderer.setUp(lifecycle)
        renderContext = context

        lifecycleScope.launch(block = DetailLaunchTask(this, null, 8))

        panelSwitcher.listener = ProjectDetailClickListener(this, 0)
        d0_2.a(binding.layoutInfo.progressBarInfo)

        binding.selectionView.onSelectionFinished = ActionDispatcher(5, this)
        binding.selectionView.multiPointerTouchHandler = ProjectDetailClickListener(this, 1)
        binding.selectionView.addOnLayoutChangeListener(ViewLayoutListener(2, this))

        // Launched last, after views, renderer and listeners are set up.
        lifecycleScope.launch(block = ProjectLaunchTask(this, projectId, null, 2))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::state.isInitialized) {
            state.removeOnPropertyChangedCallback(eventRouter)
            state.boundingBoxState.removeOnPropertyChangedCallback(eventRouter)
        }
        localProject = null
    }

    override fun onPause() {
        super.onPause()
        // The network listener, data usage job and project listener are all released while paused.
        // onResume restores the listener and the network listener.
        connectivityHelper.unregisterNetworkListener()
        dataUsageJob?.cancel()
        dataUsageJob = null
        localProject?.removeListener(::onProjectChanged)
    }

    override fun onResume() {
        super.onResume()
        connectivityHelper.registerNetworkListener(true, ProjectDetailStateAction(this, 0))
        // Picks up changes made while paused, when no listener was attached.
        refreshProjectState()
        // Removing first keeps a second resume from registering the listener twice.
        localProject?.removeListener(::onProjectChanged)
        localProject?.addListener(::onProjectChanged)
    }

    fun onShowModelMenu(menuButton: View) {
        val menuBinding = ViewContextmenuDetailBinding.inflate(layoutInflater).apply {
            viewModel = state
            activity = this@ProjectDetailActivity
            // Bindings are applied before measuring so the measured size matches the bound
            // content.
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
        menuBinding.popup = window
        window.showAsDropDown(menuButton, 0, b4_2.a(this, 6f).toInt(), Gravity.START)
    }

    companion object {
        private const val TAG = "ProjectDetailActivity"
        private const val EXTRA_PROJECT_ID = "ProjectDetailActivity.project_id"
        /**
         * Polling interval in milliseconds for awaitProject.
         */
        private const val DELAY_PROJECT_FETCH = 20L
    }
}
