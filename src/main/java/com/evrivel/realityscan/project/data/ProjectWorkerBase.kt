/*
 * Base for WorkManager coroutine workers that each run one local project. doWork reads the project
 * id from the input data, looks the project up through the project manager, stores it and passes
 * it with the optional customTag to the subclass's runProject. While running, subclasses call
 * setForegroundWithProgress, which publishes progress data and updates a single reused
 * notification with the project's name, state text and percentage. The companion helpers let
 * schedulers find unfinished work for a project and choose network constraints from the data-usage
 * preference.
 */
package com.evrivel.realityscan.project.data

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.evrivel.realityscan.R
import app.onboarding.getPrefs
import app.onboarding.getProjectManager
import app.ui.getStateText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

abstract class ProjectWorkerBase(context: Context, private val workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    /**
     * Built on first use and then reused, so the title taken from the first project stays; later
     * calls only change the text and progress.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null

    /** Id of the worker's notification. */
    abstract val jobId: Int
    /**
     * Set in doWork before runProject runs; until then getForegroundInfo looks the project up
     * again from the input data.
     */
    private var workSpec: LocalProject? = null

    companion object {
        @JvmStatic
        suspend fun findWorkInfo(
            tag: String,
            context: Context,
            project: LocalProject
        ): WorkInfo? {
            // Matches only work enqueued under the unique name tag that also carries the project
            // id as a tag.
            val uniqueWorkNames = listOf(tag)
            val projectTags =
                listOf(
                    project.projectData.id,
                )
            // Keeps only states that are not finished, so completed, failed or cancelled work is
            // ignored.
            val states = WorkInfo.State.values().filter { !it.isFinished }
            // first() takes one snapshot of the flow instead of observing it, and the first
            // matching WorkInfo or null is returned.
            return WorkManager.getInstance(context)
                .getWorkInfosFlow(WorkQuery.Builder.fromUniqueWorkNames(uniqueWorkNames)
                    .addTags(projectTags)
                    .addStates(states)
                    .build()
                )
                .first()
                .firstOrNull()
        }

        @JvmStatic
        fun Constraints.Builder.applyNetworkConstraints(
            context: Context
        ) {
            // The request always needs internet and a non-restricted network; when the data-usage
            // preference is off it must also be unmetered.
            val requestBuilder = NetworkRequest.Builder()
            requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)

            if (!context.getPrefs().dataUsage) {
                requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            }
            // The NOT_SUSPENDED capability is only added from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
            }

            val networkRequest = requestBuilder.build()
            // The fallback network type follows the same preference: CONNECTED when metered data
            // is allowed, UNMETERED otherwise.
            val networkType =
                if (context.getPrefs().dataUsage) NetworkType.CONNECTED else NetworkType.UNMETERED
            setRequiredNetworkRequest(networkRequest, networkType)
        }
    }

    final override suspend fun doWork(): Result {
        val projectId = workerParams.inputData.getString("projectId")
        // Missing input ends as success, so WorkManager does not retry the work.
        if (projectId == null) {
            return Result.success()
        }
        val tag = workerParams.inputData.getString("customTag")
        val project = applicationContext.getProjectManager().findProjectById(projectId)
        if (project == null) {
            Log.e("ProjectWorkerBase", "Project $projectId not found")
            return Result.success()
        }
        workSpec = project
        this::class.simpleName
        project.displayName
        val result = runProject(project, tag)
        // A null result from runProject falls through to a logged success.
        if (result != null) {
            return result
        }
        Log.e("ProjectWorkerBase", "Project $projectId not found")
        return Result.success()
    }

    protected abstract suspend fun runProject(project: LocalProject, lastTag: String?): Result?

    final override suspend fun getForegroundInfo(): ForegroundInfo {
        // WorkManager may call this before doWork has stored the project, hence the lookup
        // fallback; with no project the notification has no title or state text.
        val ws = workSpec ?: workerParams.inputData.getString("projectId")
            ?.let { applicationContext.getProjectManager().findProjectById(it) }
        return createForegroundInfo(ws)
    }

    protected fun createForegroundInfo(
        workSpec: LocalProject? = null,
        progress: Float = 0f
    ): ForegroundInfo {
        val applicationContext = applicationContext
        val notificationBuilder =
            this.notificationBuilder ?: NotificationCompat.Builder(
                applicationContext,
                "bgTasks"
            ).apply {
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(workSpec?.displayName)
                setColor(ContextCompat.getColor(applicationContext, R.color.general_blue))
                setOngoing(true)
                setOnlyAlertOnce(true)
            }.also { this.notificationBuilder = it }

        // jobId is used as the notification id, so every update from this worker replaces the same
        // notification.
        val foregroundServiceType = jobId

        // Progress is a 0 to 1 fraction scaled to a percent, so 0.425 shows as 42 out of 100.
        val builder = notificationBuilder
            .setContentText(workSpec?.state?.getStateText(applicationContext, false))
            .setProgress(100, (progress * 100).toInt(), false)

        val notification = builder.build()
        // From API 29 the data sync foreground service type is declared explicitly.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                foregroundServiceType,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(foregroundServiceType, notification)
        }
    }

    internal suspend fun setForegroundWithProgress(progress: Float) {
        val applicationContext = applicationContext

        // Progress data is published before the foreground update, so observers still receive it
        // if setForeground throws.
        setProgress(progress)
        val foregroundInfo: ForegroundInfo
        try {
            foregroundInfo = createForegroundInfo(workSpec, progress)
            setForeground(foregroundInfo)
        } catch (e: IllegalStateException) {
            Log.w("ProjectWorkerBase", "Failed to setForeground", e)
            return@setForegroundWithProgress
        }
        try {
            // From API 33 the extra notify call is made only when POST_NOTIFICATIONS is granted;
            // earlier versions post it without a check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                withContext(Dispatchers.Main) {
                    NotificationManagerCompat.from(applicationContext)
                        .notify(foregroundInfo.notificationId, foregroundInfo.notification)
                }
            }
        } catch (e: IllegalStateException) {
            Log.w("ProjectWorkerBase", "Failed to setForeground", e)
            return@setForegroundWithProgress
        }
    }

    internal suspend fun setProgress(progress: Float) {
        // Stored under the key "progress" in the worker's progress data.
        setProgress(workDataOf("progress" to progress))
    }
}

/** Posts the worker's foreground notification. */
@SuppressLint("MissingPermission")
internal fun loadImage(service: ProjectWorkerBase, metadata: ForegroundInfo) {
    // Posted with no tag and with jobId as the id, so it replaces the notification built by
    // createForegroundInfo.
    NotificationManagerCompat.from(service.applicationContext).notify(
        null,
        service.jobId,
        metadata.notification
    )
}
