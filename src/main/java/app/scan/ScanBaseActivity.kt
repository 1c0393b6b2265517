package app.scan

import android.content.Intent
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import app.capture2.ActionResult
import app.capture2.ProgressUpdate
import app.core2.ActivityHost
import app.scene.RendererListener
import app.onboarding.getApi
import app.onboarding.getPrefs
import app.scan.ui.ResetPopupBinding
import app.util.ThreadPoseUtils.toPose
import com.evrivel.realityscan.project.data.getDefaultBoundingBoxWithIO
import com.evrivel.realityscan.project.data.getPointCloudSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.evrivel.realityscan.OnboardingActivity
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.ValidateLoginResult
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.CaptureListActivity
import com.evrivel.realityscan.project.ProjectProcessContract
import com.evrivel.realityscan.project.data.BoundingBoxChanged
import com.evrivel.realityscan.project.data.CaptureAdded
import com.evrivel.realityscan.project.data.CapturesChanged
import com.evrivel.realityscan.project.data.CapturesRemoved
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectAction
import com.evrivel.realityscan.project.data.ModelChanged
import com.evrivel.realityscan.project.data.PointCloudUpdate
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.project.data.ProjectSync
import com.evrivel.realityscan.api.functions.ProjectApiClient
import com.evrivel.realityscan.scan.Connection
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.util.BitmapWriter
import com.evrivel.realityscan.util.ChangeNotifier
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import app.onboarding.getAnalytics
import com.evrivel.realityscan.util.showAppUpdateDialog
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import common.ConnectivityHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.time.Duration.Companion.seconds

/**
 * The screen both scanners share (AR and pro): it opens or creates the project, shows its captures, point cloud and
 * bounding box in the scan renderer, switches between capture, review and crop, and goes on to processing. The
 * subclasses bring the camera.
 */
abstract class ScanBaseActivity : ActivityHost(), RendererListener {

    /** What a scan screen reports back (ScanActivityContract maps result 1 to Processed and 2 to DraftSaved). */
    enum class Output {
        None,
        Processed,
        DraftSaved,
    }

    abstract fun initViews()

    /** Whether auto-capture is switched on (a setting of each scanner). */
    abstract val isCaptureEnabled: Boolean

    open val isTestVariant: Boolean get() = false

    abstract val cameraId: String?

    abstract val glView: GLSurfaceView

    abstract val creatorMode: ProjectCreator

    abstract val scanState: CaptureViewModel

    open val autoCapture: Controllable? get() = null

    /** The auto-capture that runs while the scan state says auto-capture is running. */
    open fun getScanTimer(): Controllable? = autoCapture

    open fun canUseFeature(unit: Int): Boolean = true

    /** Puts the crop controls back to the scene's values. */
    abstract fun applyScene()

    abstract fun setAutoCaptureEnabled(enabled: Boolean)

    /** Takes a capture; [trigger] 0 is the shutter, 1 auto-capture. False when none was started. */
    abstract fun captureAt(requestId: UUID?, trigger: Int): Boolean

    open fun isCaptureAllowed(trigger: Int): Boolean = scanState.mode == RenderMode.Capture

    var currentProject: LocalProject? = null
    /** The project's cloud session, its upload manager and the live alignment (set by ProjectLoadTask). */
    var apiClient: ProjectApiClient? = null
    var uploadManager: ProjectSync? = null
    internal var sessionState: AlignHelper? = null
    lateinit var rendering: ScanRenderer
    lateinit var renderContext: RenderContext

    /** Upload progress of each capture, summed into the scan state's upload bar. */
    val captureProgressManager = CaptureProgressManager { progress, count ->
        scanState.imageUploadCount = count
        scanState.imageUploadProgress = progress
    }
    val bitmapWriter = BitmapWriter()
    var startJob: Job? = null
    var cropOffset = 0f

    /** The analytics name of the panel shown. */
    val screenName: AParam.ScreenName
        get() = when (scanState.mode) {
            RenderMode.Capture -> AParam.ScreenName.Capture
            RenderMode.Review -> AParam.ScreenName.Review
            RenderMode.BoundingBox -> AParam.ScreenName.CaptureArea
        }

    /** The processing screen; processed (1) or saved for later (2) ends the scan with that result. */
    val newProjectLauncher = registerForActivityResult(ProjectProcessContract()) { output ->
        when (output) {
            ProjectProcessContract.Output.Processed -> {
                setResult(1)
                finish()
            }
            ProjectProcessContract.Output.ProcessLater -> {
                setResult(2)
                finish()
            }
            // None sets no result and leaves the scan open.
            else -> {}
        }
    }

    /** Back goes to the previous render mode while there is one. */
    val popRenderModeBackCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = popRenderMode()
    }

    private val connectivity by lazy { ConnectivityHelper(this) }
    private val projectListener: (LocalProject, LocalProjectAction) -> Unit = { project, action ->
        runOnUiThread { onProjectAction(project, action) }
    }
    private var errorReset: Job? = null
    private var statusReset: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        val state = scanState
        state.parentName = intent.getStringExtra("ScanBaseActivity.parent_name") ?: ""
        state.projectCreator = creatorMode
        rendering = ScanRenderer(this)
        renderContext = RenderContext(this, glView, rendering)
        lifecycle.addObserver(LifecycleEventObserver { _, event -> renderContext.onLifecycleEvent(event) })
        rendering.observeLifecycle(lifecycle)
        onBackPressedDispatcher.addCallback(this, popRenderModeBackCallback)
        val notifier = ChangeNotifier()
        registerStateCallbacks(notifier)
        registerPopCallbacks(notifier)
        state.addOnPropertyChangedCallback(notifier)
        // A project id kept in the saved state wins over the one the screen was started with.
        val projectId = savedInstanceState?.getString("project_id") ?: intent.getStringExtra("ScanBaseActivity.project_id")
        lifecycleScope.launch { ProjectLoadTask(this@ScanBaseActivity, savedInstanceState, projectId).execute() }
    }

    override fun onStart() {
        super.onStart()
        connectivity.start(true) {
            scanState.connection = when {
                !connectivity.isConnected() -> Connection.NoConnectionOffline
                connectivity.isCellular() && !getPrefs().dataUsage -> Connection.MobileDataOffline
                else -> Connection.Online
            }
            // The session sends the photos, so it runs only on a network the data usage setting allows.
            if (scanState.connection != Connection.Online) uploadManager?.stop() else if (uploadManager != null) startSession()
        }
    }

    override fun onStop() {
        connectivity.stop()
        uploadManager?.stop()
        super.onStop()
    }

    override fun onDestroy() {
        currentProject?.removeListener(projectListener)
        uploadManager?.detach()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("auto_capture", scanState.autoCapture.toString())
        currentProject?.let { outState.putString("project_id", it.id) }
    }

    // ==================== Project ====================

    /** Listens to [project]'s changes; ProjectLoadTask calls this once the project is open. */
    fun listenTo(project: LocalProject) = project.addListener(projectListener)

    /** The project is open: its captures, point cloud and bounding box go into the scene. */
    open suspend fun handleProjectSync(project: LocalProject) {
        val state = scanState
        val captures = project.getCaptureList()
        state.projectCapturesCount = captures.size
        state.photoCount = captures.size
        state.projectHasModel = project.modelFile.exists()
        state.showTakeMorePictures = intent.getBooleanExtra("ScanBaseActivity.force_capture", false)
        for (capture in captures) {
            val pose = capture.resolveAlignment()?.toPose() ?: continue
            val bitmap = e4_2.c(capture.thumbnailFile) ?: continue
            renderContext.executeWithJob { rendering.addCapture(capture.capture.id, pose, pose, bitmap, capture.alignStatus, false) }
        }
        renderContext.executeWithJob { rendering.updateCentroid() }
        withContext(Dispatchers.IO) { project.getPointCloudSize() }?.let { ScanStart(PointCloudUpdate(it)) }
        getDefaultBoundingBoxWithIO(project)?.let { updateBoundingBox(it) }
    }

    open fun onProjectAction(project: LocalProject, action: LocalProjectAction) {
        val state = scanState
        when (action) {
            is CaptureAdded -> {
                state.projectCapturesCount = project.captureCount.get()
                // The project now has captures: leaving the scan keeps it as a draft (processing sets 1 instead).
                setResult(2)
                lifecycleScope.launch { PoseStart(action) }
            }
            is CapturesRemoved -> {
                state.projectCapturesCount = project.captureCount.get()
                state.photoCount = project.captureCount.get()
                val ids = action.captures.map { it.capture.id }
                lifecycleScope.launch { renderContext.executeWithJob { rendering.removeCaptures(ids) } }
            }
            is CapturesChanged -> lifecycleScope.launch {
                val changed = action.captures.map { it.capture.id to it.alignStatus }
                renderContext.executeWithJob { changed.forEach { (id, align) -> rendering.setCaptureAlign(id, align) } }
            }
            is PointCloudUpdate -> lifecycleScope.launch { ScanStart(action) }
            is BoundingBoxChanged -> lifecycleScope.launch { BoundsChanged(action) }
            is ModelChanged -> state.projectHasModel = action.model != null
            else -> {}
        }
    }

    /** Shows [box] in the scene; an empty box marks the bounding box invalid. */
    suspend fun updateBoundingBox(box: BoundingBox) {
        scanState.invalidBoundingBox = minOf(box.size.x, box.size.y, box.size.z) <= 0f
        renderContext.executeWithJob { rendering.boundingBox = box }
    }

    /**
     * Whether the bounding box can be shown; with [showError] a missing one is reported. The box needs the point
     * cloud that alignment makes.
     */
    fun checkBoundsVisible(showError: Boolean): Boolean {
        val visible = scanState.hasPointCloud && !scanState.invalidBoundingBox
        if (!visible && showError) showStatusMessage(getString(R.string.scan_guidance_reviewNotReady))
        return visible
    }

    // ==================== Login and cloud session ====================

    /** False when the account is signed out (onboarding opens) or the app must be updated; the scan then ends. */
    suspend fun checkLogin(): Boolean = when (getApi().validateLogin(false)) {
        ValidateLoginResult.LoggedOut -> {
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
            false
        }
        ValidateLoginResult.UpdateRequired -> {
            showAppUpdateDialog { finish() }
            false
        }
        else -> true
    }

    /** Starts the cloud session for the open project (refreshing the session client when it needs it). */
    fun startSession() {
        lifecycleScope.launch { ScanLifecycleTask(this@ScanBaseActivity, 0).execute() }
    }

    /** Whether alignment may start for [newCaptures] new captures (always after a capture was removed). */
    fun canStartAligning(newCaptures: Int, captureRemoved: Boolean): Boolean = captureRemoved || canUseFeature(newCaptures)

    fun onApiProgress(update: ProgressUpdate) = runOnUiThread {
        val state = scanState
        when (update.action) {
            ApiAction.UploadingCapture -> update.id?.let { captureProgressManager.update(update.progress, it) }
            ApiAction.Aligning -> {
                state.aligning = true
                state.alignProgress = (update.progress * 10000).toInt()
            }
            else -> {}
        }
    }

    fun onApiResult(result: ActionResult) = runOnUiThread {
        val state = scanState
        when (result.action) {
            ApiAction.SessionReady -> state.sessionReady = result.success
            ApiAction.RcInstanceReady -> state.rcInstancesReady = result.success
            ApiAction.UploadingCapture -> result.id?.let {
                if (result.success) captureProgressManager.remove(it) else captureProgressManager.cancel(it)
            }
            ApiAction.Aligning -> {
                // A successful alignment ends once AlignHelper has brought its scene data in.
                if (!result.success) state.aligning = false
                state.alignFailed = !result.success
            }
            ApiAction.RemoveCapture, ApiAction.DownloadingSceneData -> {}
        }
        if (!result.success) result.exception?.let { logError("${result.action} failed", it) }
    }

    // ==================== Messages ====================

    /** Shows [message] in the top snackbar for a few seconds. */
    fun showError(message: String) {
        scanState.errorMessage = message
        errorReset?.cancel()
        errorReset = lifecycleScope.launch {
            delay(5.seconds)
            scanState.errorMessage = ""
        }
    }

    /** Shows [message] in the second snackbar for two seconds. */
    fun showStatusMessage(message: String) {
        scanState.statusMessage = message
        statusReset?.cancel()
        statusReset = lifecycleScope.launch {
            delay(2.seconds)
            scanState.statusMessage = ""
        }
    }

    fun logError(message: String, error: Throwable) {
        Log.e("ScanBaseActivity", message, error)
        h0_2.a().a(message)
        h0_2.a().b(error)
    }

    // ==================== Render modes and panels ====================

    fun pushRenderMode(mode: RenderMode) {
        val stack = scanState.modeStack
        if (stack.last() != mode) scanState.modeStack = stack + mode
    }

    fun popRenderMode() {
        val stack = scanState.modeStack
        if (stack.size > 1) scanState.modeStack = stack.dropLast(1)
    }

    /** The title bar text of [mode]. */
    fun titleFor(mode: RenderMode?): CharSequence = getString(
        when (mode) {
            RenderMode.Review -> R.string.scan_review
            RenderMode.BoundingBox -> R.string.action_crop
            else -> R.string.scan_captureMode
        }
    )

    /** The back label: the screen the scan came from, or the previous render mode's title. */
    fun backTextFor(label: String?, segments: List<RenderMode>?): CharSequence =
        if (segments == null || segments.size < 2) label.orEmpty() else titleFor(segments[segments.size - 2])

    /** Shows the captures (photos) in the scene, or the point cloud alone. */
    fun toggleArView(showPhotos: Boolean) {
        scanState.showPhotos = showPhotos
    }

    /** The shutter: in auto-capture mode it starts and stops auto-capture, else it takes a capture. */
    fun handleCaptureTap() {
        when (scanState.autoCapture) {
            ActiveState, is RunningState -> toggleScanMode()
            else -> capture()
        }
    }

    /** Takes a capture from the shutter. */
    fun capture() {
        if (isCaptureAllowed(0)) captureAt(null, 0)
    }

    /** Starts or stops the running auto-capture; starting needs room below the photo limit. */
    open fun toggleScanMode() {
        val state = scanState
        val mode = state.autoCapture
        if (mode is RunningState) {
            state.autoCapture = mode.prev
        } else if (state.photoCount < state.photoLimit) {
            state.autoCapture = RunningState(mode)
        }
    }

    /** The auto-capture switch: on waits for the shutter, off stops it. */
    fun onAutoCaptureChanged(button: CompoundButton?, checked: Boolean) {
        val state = scanState
        val current = state.autoCapture
        if (checked == (current is RunningState || current == ActiveState)) return
        setAutoCaptureEnabled(checked)
        state.autoCapture = if (checked) ActiveState else OffState
    }

    fun onReviewPressed() = pushRenderMode(RenderMode.Review)

    fun openSettings() {
        startActivity(Intent().setClassName(this, "com.evrivel.realityscan.SettingsActivity"))
    }

    fun openCaptureList() {
        val project = currentProject ?: return
        startActivity(
            Intent(this, CaptureListActivity::class.java).putExtra("CaptureListActivity.project_id", project.id)
                .putExtra("CaptureListActivity.allow_delete", true),
        )
    }

    /** The view menu of review and crop: reset the view, or the whole bounding box. */
    fun onShowViewMenu(anchor: View) {
        val popup = PopupWindow(this)
        val menu = DataBindingUtil.inflate<ResetPopupBinding>(layoutInflater, R.layout.view_contextmenu_review, null, false)
        menu.viewModel = this
        menu.popup = popup
        menu.stateHolder = scanState
        menu.executePendingBindings()
        popup.contentView = menu.getRoot()
        popup.isFocusable = true
        popup.showAsDropDown(anchor, 0, b4_2.a(this, 6f).toInt(), Gravity.END)
    }

    /**
     * The gizmo arrows turn the crop view of the bounding box; vertical input wins when both axes are set, and the
     * first flag of each pair gives the direction.
     */
    fun updateBoundingBoxView(up: Boolean, left: Boolean, down: Boolean, right: Boolean) {
        val settings = scanState.boundingBoxState
        settings.bbView = when {
            up || down -> settings.bbView.turnVertically(up)
            left || right -> settings.bbView.turnHorizontally(left)
            else -> return
        }
    }

    /** Reacts to the scan state: auto-capture runs while its mode is running, and the back callback follows the modes. */
    open fun registerStateCallbacks(stateChangedCallback: ChangeNotifier) {
        stateChangedCallback.observe(intArrayOf(22)) {
            val timer = getScanTimer()
            if (scanState.autoCapture is RunningState) timer?.start() else timer?.stop()
        }
        stateChangedCallback.observe(intArrayOf(141, 142)) {
            // Auto-capture stops at the photo limit.
            val state = scanState
            val mode = state.autoCapture
            if (mode is RunningState && state.photoCount >= state.photoLimit) state.autoCapture = mode.prev
        }
        // The crop view and the box shape follow the bounding box settings.
        val box = ChangeNotifier()
        box.observe(intArrayOf(30)) {
            val view = scanState.boundingBoxState.bbView
            lifecycleScope.launch { renderContext.executeWithJob { rendering.applyBoxView(view) } }
        }
        box.observe(intArrayOf(28)) {
            // The slider turns the box by the change since the last value; cropOffset keeps that value.
            val rotation = scanState.boundingBoxState.bbRotation
            val delta = rotation - cropOffset
            cropOffset = rotation
            if (delta != 0f) lifecycleScope.launch { renderContext.executeWithJob { rendering.rotateBoundingBox(delta) } }
        }
        box.observe(intArrayOf(29)) { lifecycleScope.launch { ScanLifecycleTask(this@ScanBaseActivity, 9).execute() } }
        scanState.boundingBoxState.addOnPropertyChangedCallback(box)
        stateChangedCallback.observe(intArrayOf(111)) {
            val mode = scanState.mode
            lifecycleScope.launch { renderContext.executeWithJob { rendering.renderMode = mode } }
            if (mode != RenderMode.Capture) scanState.autoCapture.let { if (it is RunningState) scanState.autoCapture = it.prev }
        }
    }

    open fun registerPopCallbacks(stateChangedCallback: ChangeNotifier) {
        stateChangedCallback.observe(intArrayOf(112)) {
            popRenderModeBackCallback.isEnabled = scanState.modeStack.size > 1
        }
    }

    /** Reset all in crop mode: the bounding box goes back to the project's box, the crop controls and view with it. */
    suspend fun resetAll() {
        applyScene()
        currentProject?.let { project -> getDefaultBoundingBoxWithIO(project)?.let { updateBoundingBox(it) } }
        renderContext.executeWithJob { rendering.updateCamera() }
    }

    /** The crop panel's process button: on to processing, past the unaligned-captures warning (ScanLifecycleTask kinds 1 and 4). */
    override fun onStart2() {
        lifecycleScope.launch { ScanLifecycleTask(this@ScanBaseActivity, 1).execute() }
    }

    /** The crop panel's rotation slider was let go at [value] degrees. */
    override fun onScale(value: Float) {
        getAnalytics().submitEvent(AEvent.RotateAction(value, AParam.ScreenName.CaptureArea))
    }
}
