/*
 * Prepares the scan screen for one project: it stores the auto-capture mode, checks login, then
 * opens the project by id or creates a new one and wires an asset cache, a ProjectSync and an
 * AlignHelper into the activity. The cache reports progress and results to the activity and also
 * results to the helper, which also hears project actions until ON_DESTROY removes both listeners.
 * After wiring, it starts the session if the screen is already started, may show a reprocess
 * dialog, launches project sync in the lifecycle scope and reports a reopen event. The leading
 * yield lets other coroutines run first, and a cancelled caller stops before any setup.
 */
package app.scan

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.onboarding.getAnalytics
import app.onboarding.getApi
import app.onboarding.getProjectManager
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.project.data.ProjectSync
import com.evrivel.realityscan.util.analytics.AEvent
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class ProjectLoadTask(
    private val scanActivity: ScanBaseActivity,
    private val intentExtras: Bundle?,
    private val projectId: String?,
) {

    suspend fun execute() {
        yield()

        val scanState = scanActivity.scanState
        // When there are no extras or no "auto_capture" string, the mode follows isCaptureEnabled
        // instead.
        val autoCaptureMode = intentExtras?.getString("auto_capture")?.let {
            AutoCaptureModeParser.parseMode(it)
        } ?: if (scanActivity.isCaptureEnabled) {
            ActiveState
        } else {
            OffState
        }
        scanState.autoCapture = autoCaptureMode

        // A failed login check returns after the auto-capture mode is already stored but before
        // any project is opened or created.
        if (!scanActivity.checkLogin()) return

        // Create/open project
        val existing = projectId?.let { id ->
            scanActivity.getProjectManager().findProjectById(id)
        }
        // A null or unknown projectId does not fail; a new project is created for the account and
        // creator mode.
        val project = existing
            ?: scanActivity.getProjectManager().createProject(
                (scanActivity.getApi() as UcsApi).getAccountId() ?: "",
                scanActivity.creatorMode,
            )

        scanActivity.currentProject = project
        // Only a synced project's id becomes the fallback capture session id; an unsynced one
        // leaves it as it was.
        if (project.synced) {
            scanActivity.getAnalytics().fallbackCaptureSessionId = project.id
        }
        scanState.projectCapturesCount = project.captureCount.get()
        scanActivity.listenTo(project)

        // Set up API client
        val cache = (scanActivity.getApi() as UcsApi).createAssetCache(
            if (project.synced) project.id else null,
        )
        // The cache was created with the project id only for a synced project and with null
        // otherwise.
        scanActivity.apiClient = cache
        cache.addProgressListener(scanActivity::onApiProgress)
        cache.addResultListener(scanActivity::onApiResult)

        // Upload manager
        val uploadManager = ProjectSync(project, cache, null)
        val modelFile = project.modelFile
        scanActivity.uploadManager = uploadManager

        // Set up session/align helper
        val appContext = scanActivity.applicationContext
        val lifecycle = scanActivity.lifecycle
        val alignHelper = AlignHelper(
            appContext, project, cache, scanState,
            scanActivity.lifecycleScope, scanActivity::canStartAligning,
        )
        // The helper hears the project and the session from here until the screen is destroyed.
        project.addListener(alignHelper::onLocalProjectAction)
        cache.addResultListener(alignHelper::onApiResult)
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                project.removeListener(alignHelper::onLocalProjectAction)
                cache.removeResultListener(alignHelper::onApiResult)
            }
        })
        scanActivity.sessionState = alignHelper

        // The session starts here only when the screen is at least STARTED; earlier states skip
        // this call.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            scanActivity.startSession()
        }

        projectId?.let {
            h0_2.a().c("projectId", it)
        }

        // The reprocess notice needs all four: no extras, an existing model file, at least 20
        // captures and a screen that isn't finishing; for example 19 captures shows nothing.
        if (intentExtras == null && modelFile.exists() &&
            project.captureCount.get() >= 20 && !scanActivity.isFinishing
        ) {
            val dialog = MaterialAlertDialogBuilder(scanActivity)
            dialog.setTitle(R.string.scan_process_reprocessTitle)
            dialog.setMessage(R.string.scan_process_reprocessMessage)
            // With a null listener the OK button only closes the dialog.
            dialog.setPositiveButton(R.string.general_ok, null)
            dialog.show()
        }

        // The sync job lives in lifecycleScope, so it is cancelled when the screen's lifecycle is
        // destroyed; startJob keeps a handle to it.
        scanActivity.startJob = scanActivity.lifecycleScope.launch {
            scanActivity.handleProjectSync(project)
        }

        // The reopen event is sent only when a projectId was given without extras, and records
        // whether the model file exists.
        if (intentExtras == null && projectId != null) {
            scanActivity.getAnalytics().submitEvent(
                AEvent.ReopenScan(scanActivity.screenName, modelFile.exists()),
            )
        }
    }
}
