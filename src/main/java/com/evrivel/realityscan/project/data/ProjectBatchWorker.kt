/*
 * Runs one project's batch upload as a foreground WorkManager job. It looks up the project by the
 * "projectId" input, starts a ProjectSync, and then suspends on a stored continuation until a
 * completion timer or a failure resumes it, or until 30 minutes pass. Listeners on the project and
 * the UCS project API move progress forward, restart or cancel that timer, or report failures. All
 * of them share the lateinit fields, which doWork fills before it registers any listener. After
 * the wait, the project goes to Finalizing and an UploadRunner finishes the work; the finally
 * block cancels timers and removes every listener it registered.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.api.ucs.UcsProjectApi
import com.evrivel.realityscan.api.ucs.UcsService
import com.evrivel.realityscan.util.analytics.AEvent
import events.isFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import network.ConnectivityHelper
import processing.UploadRunner
import transfer.ProgressTracker
import transfer.SessionEvent
import transfer.UploadEvent
import uploads.UploadProgressTracker
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.Duration.Companion.seconds
import java.util.concurrent.CancellationException

class ProjectBatchWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {


    override suspend fun getForegroundInfo(): ForegroundInfo {
        // WorkManager may ask for foreground info before doWork has set the project, so this falls
        // back to looking the project up from the input id.
        val current = if (this::project.isInitialized) {
            project
        } else {
            val projectId = inputData.getString("projectId")
            projectId?.let { id ->
                j2.h0_2.n(applicationContext).findProject(id)
            }
        }
        // The summed step progress is a fraction that buildNotification multiplies by 100 to get a
        // percentage.
        val currentProgress = if (this::progress.isInitialized) progress.stepProgress.sum() else 0f
        return buildNotification(current, currentProgress)
    }

    override suspend fun doWork(): Result {
        // A missing id or an unknown project ends the work as a success without doing anything.
        val projectId = inputData.getString("projectId")
            ?: return Result.success()
        val store = j2.h0_2.n(applicationContext)
        project = store.findProject(projectId) ?: return Result.success()

        // The project id is passed only once the record is synced, so an unsynced project gets the
        // API without an id.
        projectApi = j2.h0_2.j(applicationContext)
            .projectApi(project.record.id.takeIf { project.record.synced }) as? UcsProjectApi ?: throw Exception("Failed to get UCS project API")

        projectSync = ProjectSync(project, projectApi, null)
        timerScope = CoroutineScope(SupervisorJob())
        // Both trackers' callbacks go through the throttled notification path, so frequent
        // progress events cause at most one refresh per second.
        progress = ProgressTracker(intArrayOf(5, 90, 5)) {
            updateProgressNotification(project, null)
        }
        uploadProgress = UploadProgressTracker(false) {
            updateProgressNotification(project, null)
        }
        connectivityHelper = ConnectivityHelper(applicationContext).apply {
            // Regaining access restarts the sync, and losing it marks the progress notification as
            // indeterminate.
            setListener { hasAccess: Boolean ->
                if (hasAccess) {
                    projectSync.start()
                } else {
                    updateProgressNotification(project, true)
                }
            }
        }

        try {
            project.addListener(::handleProjectChange)
            projectApi.addListener(::handleUploadProgress)
            projectApi.addErrorListener(::handleSessionState)

            val settings = j2.h0_2.m(applicationContext)
            // The initial network check uses the configured network type to decide whether to
            // start syncing now or show the waiting state.
            if (connectivityHelper.isOnline(
                    settings.networkType()
                )
            ) {
                projectSync.start()
            } else {
                updateProgressNotification(project, true)
            }

            // Waits until the completion timer or a failure resumes the continuation
            withTimeoutOrNull(30.minutes) {
                suspendCancellableCoroutine<Unit> { cont ->
                    continuation = cont
                }
            }

            project.setState(Finalizing(null))
            project.commit()

            // The upload runner reads the Wi-Fi-only setting and a flag from the same settings
            // source.
            val uploadRunner = UploadRunner(applicationContext, j2.h0_2.j(applicationContext) as UcsService)
            val wifiOnly = j2.h0_2.m(applicationContext).wifiOnly()
            val settings2 = j2.h0_2.m(applicationContext)
            uploadRunner.run(project, wifiOnly, settings2.flagEnabled)
        } catch (e: Exception) {
            // Any failure, including one passed in through handleFailure, is recorded as
            // UploadFailed, and the method still returns success, so WorkManager does not retry.
            Log.w(TAG, "Batch upload worker for project ${project.record.id} failed", e)
            project.setState(UploadFailed)
            project.commit()
        } finally {
            timerScope.cancel()
            connectivityHelper.stop()
            projectSync.pause()
            projectSync.release()
            projectApi.removeListener(::handleUploadProgress)
            projectApi.removeErrorListener(::handleSessionState)
            project.removeListener(::handleProjectChange)
            project.finish()
        }

        return Result.success()
    }

    /**
     * When the project id changes, updateWork replaces this request's input under the same work
     * id, so a later run of this request loads the project by its new id.
     */
    private fun handleProjectChange(project: Project, event: ProjectEvent) {
        if (event is PropertyChanged && event.property == ProjectProperty.ID) {
            val context = applicationContext
            val workManager = WorkManager.getInstance(context)
            // Replaces this work request so that it carries the project's new id
            val request = OneTimeWorkRequest.Builder(ProjectBatchWorker::class.java)
                .setId(id)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                    Data.Builder()
                        .putAll(inputData)
                        .putString("projectId", project.record.id)
                        .build()
                )
                .build()
            workManager.updateWork(request)
            j2.h0_2.i(context).submitEvent(AEvent.SessionCreate(false, Build.MANUFACTURER + " " + Build.MODEL))
        } else if (event is ItemsChanged) {
            // The completion timer starts only when every item is synced. An unsynced item leaves
            // any running timer as it is.
            if (!project.items().all { it.record.synced }) {
                return
            }
            startTimer(2.seconds)
        }
    }

    /**
     * Cancelling the previous job first means only the newest timer can resume the wait. Each call
     * restarts the countdown.
     */
    private fun startTimer(duration: Duration) {
        progressJob?.cancel()
        progressJob = timerScope.launch {
            delay(duration)
            // The field is cleared before resume because a continuation may be resumed only once,
            // and a failure path could race with the timer.
            continuation?.let { cont ->
                continuation = null
                cont.resume(Unit)
            }
        }
    }

    private fun buildNotification(project: Project?, progress: Float): ForegroundInfo {
        // The builder is cached, so the sub text is taken from the project in the first call only
        // and stays the same after that.
        val builder = notificationBuilder ?: NotificationCompat.Builder(applicationContext, "bgTasks").apply {
            setSmallIcon(R.drawable.ic_notification)
            setSubText(project?.title())
            setColor(ContextCompat.getColor(applicationContext, R.color.general_blue))
            setOngoing(true)
            setOnlyAlertOnce(true)
            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
        }.also {
            notificationBuilder = it
        }

        val text = if (project == null) {
            null
        } else when (val state = project.record.state) {
            null -> null
            Active -> applicationContext.getString(R.string.projectDetail_unprocessed_title)
            Failed -> applicationContext.getString(R.string.projectDetail_failed_title)
            UploadFailed -> applicationContext.getString(R.string.projectDetail_failedUpload_title)
            is Uploading -> state.progress?.let {
                if (state.indeterminate) {
                    applicationContext.getString(R.string.projectList_uploadingNoProgress)
                } else {
                    applicationContext.getString(R.string.projectList_uploadingProgress, (it * 100).toInt())
                }
            } ?: applicationContext.getString(R.string.projectList_queued)
            is Finalizing -> state.progress?.takeUnless { it == 1.0f }?.let {
                applicationContext.getString(R.string.projectList_finalizingProgress, (it * 100).toInt())
            } ?: applicationContext.getString(R.string.projectList_finalizing)
            Complete -> ""
        }

        builder.setContentTitle(text)
        builder.setProgress(100, (progress * 100).toInt(), false)

        // The notification id is fixed at 2. The data-sync service type is passed only on API 29
        // and later, and 0 is passed below that.
        return ForegroundInfo(
            2,
            builder.build(),
            if (Build.VERSION.SDK_INT < 29) 0 else ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
    }

    /**
     * When the session becomes ready, step 0 is marked done and a 6-second completion timer
     * starts. A session that is no longer ready cancels the timer.
     */
    private fun handleSessionState(event: SessionEvent) {
        if (event.action == ApiAction.SessionReady) {
            if (event.ready) {
                progress.setStepProgress(0, 1f)
                startTimer(6.seconds)
            }
            else {
                progressJob?.let { job ->
                    progressJob = null
                    job.cancel()
                }
            }
            return
        }

        val error = event.error
        if (isFailure(event) && error != null) {
            handleFailure(error)
            return
        }

        if (event.action == ApiAction.UploadingCapture) {
            // A failed capture upload counts as a failure unless its error is a cancellation.
            if (!event.ready && error != null && error !is CancellationException) {
                handleFailure(error)
            }
        }
    }

    /**
     * The timer is cancelled first so it cannot resume the continuation after the exception has
     * been delivered.
     */
    private fun handleFailure(exception: Exception) {
        Log.w(TAG, "Batch upload worker failure: $exception")
        progressJob?.let { job ->
            progressJob = null
            job.cancel()
        }
        continuation?.let { cont ->
            continuation = null
            cont.resumeWithException(exception)
        }
    }

    /**
     * Each capture progress event also cancels the pending completion timer, so the wait ends only
     * after a quiet period that a later ItemsChanged or SessionReady event starts.
     */
    private fun handleUploadProgress(event: UploadEvent) {
        if (event.action != ApiAction.UploadingCapture) {
            return
        }
        val captureId = event.id ?: return
        uploadProgress.update(event.progress, captureId)
        progressJob?.let { job ->
            progressJob = null
            job.cancel()
        }
    }

    /**
     * A null indeterminate flag takes the throttled path. An explicit flag, such as true when
     * going offline, is applied at once and cancels any deferred update.
     */
    private fun updateProgressNotification(project: Project, indeterminate: Boolean?) {
        val currentTimeNanos = System.nanoTime()
        if (indeterminate == null) {
            if (updateJob != null) {
                return
            }
            // Throttles updates to at most one per second
            val remaining = 1.seconds - (currentTimeNanos - lastUpdateNanos).nanoseconds
            if (remaining > Duration.ZERO) {
                updateJob = timerScope.launch {
                    delay(remaining)
                    updateJob = null
                    updateProgressNotification(project, null)
                }
                return
            }
        }
        updateJob?.cancel()
        updateJob = null
        lastUpdateNanos = currentTimeNanos
        val currentProgress = if (this::progress.isInitialized) progress.stepProgress.sum() else 0f
        // Only an Uploading state is overwritten. A null flag keeps the state's previous
        // indeterminate value.
        if (project.record.state is Uploading) {
            val currentState = project.record.state as? Uploading
            project.setState(Uploading(currentProgress, indeterminate ?: (currentState?.indeterminate ?: false)))
            project.commit()
        }
        val foregroundInfo = buildNotification(project, currentProgress)
        setForegroundAsync(foregroundInfo)
    }

    /**
     * Created lazily by buildNotification and reused for every later notification.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var updateJob: Job? = null
    private lateinit var projectApi: UcsProjectApi
    /**
     * The pending completion timer, which startTimer replaces and the failure, progress and
     * session handlers cancel.
     */
    private var progressJob: Job? = null
    private lateinit var project: Project
    /**
     * The System.nanoTime value of the last notification refresh, used by the one-per-second
     * throttle.
     */
    private var lastUpdateNanos = 0L
    private lateinit var progress: ProgressTracker
    private lateinit var timerScope: CoroutineScope
    private lateinit var connectivityHelper: ConnectivityHelper
    private lateinit var projectSync: ProjectSync
    private lateinit var uploadProgress: UploadProgressTracker
    /**
     * Holds doWork's suspended wait until the timer or a failure takes it and resumes it exactly
     * once.
     */
    private var continuation: Continuation<Unit>? = null

    companion object {
        private val TAG = ProjectBatchWorker::class.java.simpleName
    }
}
