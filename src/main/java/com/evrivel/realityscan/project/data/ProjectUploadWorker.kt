/*
 * Runs one project's upload as background work and turns the outcome into project state.
 * runProject builds an API client and a ProjectSync, registers listeners for API results and
 * project changes, then suspends on a stored continuation while the sync runs. Listener callbacks
 * drive timers in a private coroutine scope: a failed session-ready result arms a 4 s timeout,
 * capture changes and successful capture uploads update progress and arm a 2 s completion check,
 * and several error kinds report failure. Whichever of completion or failure comes first resumes
 * the continuation. Completion leads to finalizing the project and failure to an upload-failed
 * local state, with teardown in both cases.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.capture.ProjectFinalizer
import app.capture2.ActionResult
import com.evrivel.realityscan.api.MaintenanceModeException
import app.capture2.UnmetPolicyException
import app.onboarding.getAnalytics
import app.onboarding.getApi
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.functions.ProjectApiClient
import com.evrivel.realityscan.util.analytics.AEvent
import conversions.analyticsCaptureMode
import conversions.isFatalError
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

private const val TAG = "ProjectUploadWorker"

class ProjectUploadWorker(context: Context, workerParams: WorkerParameters) :
    ProjectWorkerBase(context, workerParams) {

    override val jobId: Int = 2

    lateinit var projectApi: ProjectApiClient

    lateinit var projectSync: ProjectSync

    /**
     * Runs the timeout, completion and progress coroutines. The SupervisorJob keeps one failing
     * child from cancelling the others, and runProject cancels the whole scope in its finally
     * block.
     */
    lateinit var workScope: CoroutineScope

    /**
     * Holds the pending session-ready timeout. A new timeout replaces it, and it is cleared when
     * the session becomes ready or a failure is handled.
     */
    private var retryJob: Job? = null

    /**
     * Holds the pending completion check. Each new check cancels the previous one, so only the
     * most recent change can end the wait.
     */
    private var completionJob: Job? = null

    /**
     * Kept so that API results, which carry no project, can still schedule a completion check.
     */
    private var uploadedProject: LocalProject? = null

    /**
     * Continuation of the suspended runProject. It is set inside suspendCancellableCoroutine and
     * resumed by scheduleCompletion or handleFailure.
     */
    var resultCallback: CancellableContinuation<Unit>? = null
        private set

    /**
     * Shared by the success and failure paths so that the continuation is resumed at most once.
     * Whichever path wins the compareAndSet decides the outcome.
     */
    private val failureReported = AtomicBoolean(false)

    override suspend fun runProject(
        project: LocalProject,
        progressMax: String?
    ): Result {
        // The client gets the project's id only when the project is already synced; otherwise it
        // gets null.
        projectApi = applicationContext.getApi().createAssetCache(
            if (project.synced) project.projectData.id else null
        )
        projectSync = ProjectSync(project, projectApi, null)
        uploadedProject = project
        workScope = CoroutineScope(
            SupervisorJob() + CoroutineName("ProjectUploadWorker.workScope")
        )
        try {
            try {
                // Listeners are registered before the sync starts so that no early result or
                // change is missed. Both callbacks use workScope and projectSync, which are
                // already set at this point.
                coroutineScope {
                    project.addListener(::onProjectChange)
                    projectApi.addResultListener(::onApiAction)

                    // Suspends until the sync finishes or handleFailure() resumes with an error.
                    suspendCancellableCoroutine { continuation ->
                        resultCallback = continuation
                        // The continuation is stored before start(), so a result that arrives
                        // right away can already resume it.
                        projectSync.start()
                    }
                }
                // With every capture uploaded, the service is asked to build the model.
                ProjectFinalizer(applicationContext).finalizeProject(project)
                // Reached only after a successful resume. The project moves to the finalizing
                // remote state and its local upload state is cleared before the changes are
                // written.
                project.projectData.processBuild = 219
                project.remoteState = FinalizingState(null)
                project.localState = null
                project.flushChanges()

                LocalProject.DEFAULT_HELPER.schedulePeriodicCheck(applicationContext)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Upload worker for project ${project.displayName} failed", e)
                project.localState = UploadFailedState
                project.flushChanges()
            }
        } finally {
            // Teardown runs on success, failure and cancellation alike: pending timers stop first,
            // then the sync, then both listeners.
            workScope.cancel(null)
            with(projectSync) {
                stop()
                detach()
            }
            projectApi.removeResultListener(::onApiAction)
            project.removeListener(::onProjectChange)
        }
        return Result.success()
    }

    private fun onApiAction(event: ActionResult) {
        val error = event.exception
        // A failed SessionReady does not fail the upload at once. It arms a 4 s timeout, which a
        // later successful SessionReady cancels.
        if (event.action == ApiAction.SessionReady) {
            if (!event.success) {
                scheduleTimeout(4.seconds)
                return
            }
            retryJob?.let { job ->
                retryJob = null
                job.cancel()
            }
        } else {
            // For other actions, handleFailure ends the upload on three kinds of error: fatal
            // errors, failed capture uploads that are not cancellations, and policy or maintenance
            // errors.
            if (isFatalError(event) && error != null) {
                handleFailure(error)
                return
            }
            // Captures uploaded before (already marked synced) change nothing in the project, so
            // their results check for the end as well.
            if (event.action == ApiAction.UploadingCapture && event.success) {
                uploadedProject?.let { scheduleCompletion(it) }
            }
            if (event.action == ApiAction.UploadingCapture && error != null &&
                error !is CancellationException
            ) {
                handleFailure(error)
                return
            }
            if (error != null &&
                (error is UnmetPolicyException || error is MaintenanceModeException)
            ) {
                handleFailure(error)
            }
        }
    }

    private fun onProjectChange(project: LocalProject, event: LocalProjectAction) {
        // Handles the project gaining a new id. The request keeps this worker's id, so updateWork
        // changes the tag, input data and constraints of the running request instead of queuing
        // new work.
        if (event is PropertyChanged && event.properties.contains(LocalProjectAction.Property.ID)) {
            // The project got its id: re-register this work under the new id.
            val workManager = WorkManager.getInstance(applicationContext)
            val builder = OneTimeWorkRequestBuilder<ProjectUploadWorker>()
                .setId(id)
                .addTag(project.projectData.id)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                    Data.Builder()
                        .putAll(inputData)
                        .putString("projectId", project.projectData.id)
                        .build()
                )
            val constraints = Constraints.Builder()
            with(ProjectWorkerBase) { constraints.applyNetworkConstraints(applicationContext) }
            workManager.updateWork(builder.setConstraints(constraints.build()).build())
            // Sends a session-create analytics event with the device manufacturer and model and
            // the capture mode of the project's creator.
            applicationContext.getAnalytics().submitEvent(
                AEvent.SessionCreate(
                    false,
                    "${Build.MANUFACTURER} ${Build.MODEL}",
                    analyticsCaptureMode(project.creator)
                )
            )
            return
        }
        if (event is CapturesChanged) {
            // The progress update runs in workScope because it suspends; scheduleCompletion also
            // recomputes progress from the captures.
            workScope.launch { updateUploadState(project) }
            scheduleCompletion(project)
        }
    }

    private suspend fun updateUploadState(
        project: LocalProject,
        progress: Float? = null,
        paused: Boolean? = null
    ) {
        // Arguments left null keep the values of the current Uploading state, so a progress-only
        // update keeps the paused flag. With no prior Uploading state, paused becomes false and
        // progress stays null, which is passed to setForegroundWithProgress as 0f.
        val currentProgress = progress ?: (project.projectData.localState as? Uploading)?.progress
        val isPaused = paused ?: ((project.projectData.localState as? Uploading)?.paused ?: false)
        project.localState = Uploading(currentProgress, isPaused)
        project.flushChanges()
        setForegroundWithProgress(currentProgress ?: 0f)
    }

    fun scheduleTimeout(delay: Duration) {
        // Only one timeout is pending at a time, so a new call restarts the countdown.
        retryJob?.cancel()
        retryJob = workScope.launch {
            delay(delay)
            // A TimeoutException that reaches handleFailure makes runProject record an upload
            // failure.
            handleFailure(TimeoutException())
        }
    }

    /**
     * Ends the wait 2 s after the last change that left every capture uploaded; a later change
     * starts the 2 s again.
     */
    private fun scheduleCompletion(project: LocalProject) {
        completionJob?.cancel()
        completionJob = workScope.launch {
            // For example, 3 of 4 captures synced gives progress 0.75. With no captures, the
            // divisor is coerced to 1, progress is 0 and the check stops without finishing.
            val captures = project.getActiveCaptures()
            // Progress counts the uploaded share of the captures.
            updateUploadState(project, captures.count { it.capture.synced }.toFloat() / captures.size.coerceAtLeast(1))
            if (captures.isEmpty() || captures.any { !it.capture.synced }) return@launch
            // Cancelled if another change arrives within these 2 s, which restarts the wait.
            delay(2.seconds)
            val continuation = resultCallback
            if (continuation != null && failureReported.compareAndSet(false, true)) {
                continuation.resume(Unit)
            }
        }
    }

    fun handleFailure(exception: Exception) {
        Log.w(TAG, "Upload worker failure: $exception")
        // The pending timeout is dropped so it cannot report a second failure after this one.
        retryJob?.let { job ->
            retryJob = null
            job.cancel()
        }
        // Only the first failure resumes the waiting upload.
        val continuation = resultCallback
        // If completion has already resumed the continuation, the flag is set and this failure is
        // only logged.
        if (continuation != null && failureReported.compareAndSet(false, true)) {
            continuation.resumeWithException(exception)
        }
    }

    companion object {
        /** Queues the upload of [project] for processing (see [uploadProject]). */
        suspend fun upload(context: Context, project: LocalProject) =
            LocalProject.DEFAULT_HELPER.uploadProject(context, project)
    }
}
