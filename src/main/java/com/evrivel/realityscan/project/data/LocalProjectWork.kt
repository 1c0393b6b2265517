/*
 * Queues the project's background work with WorkManager. Upload, share, post-process and download
 * each use one fixed unique name for every project, the network constraints from ProjectWorkerBase
 * and the project id as input. Each method flushes the project before queueing; upload, share and
 * download then set and save a local transfer state. await only waits for the request to be
 * queued, not for the work to run. The periodic check is scheduled once and kept, and
 * startDownloadIfNeeded queues a download only for a finished, compatible, outdated project with
 * no transfer on this device.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.await
import androidx.work.workDataOf
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException

// The work that LocalProjectOperations hands to WorkManager, kept apart from it until the workers
// are in the build.

/**
 * The unique name is shared by all projects: uploads run one after another, in the order they were
 * queued (a batch from the process screen queues several).
 */
suspend fun LocalProjectOperations.uploadProject(activity: Context, project: LocalProject) {
    project.flushChanges()
    val data = project.projectData
    // APPEND_OR_REPLACE adds the request to the end of the queued chain, so uploads run in order.
    // If the last work in the chain failed or was cancelled, the new request starts a fresh chain
    // instead of inheriting that failure.
    WorkManager.getInstance(activity)
        .enqueueUniqueWork(
            "uploadProject",
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequestBuilder<ProjectUploadWorker>()
                .addTag(data.id)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                    workDataOf(
                        "projectId" to data.id,
                        "customTag" to null,
                    )
                )
                .setConstraints(
                    Constraints.Builder()
                        .apply { with(ProjectWorkerBase) { applyNetworkConstraints(activity) } }
                        .build()
                )
                .build()
        ).await()
    // Update local state
    project.localState = Uploading(null, false)
    // The Uploading state is set and saved only after enqueueing returns; if enqueueing throws,
    // neither step is reached and the stored state stays as it was.
    project.save()
}

/**
 * The unique name is the same for every project, so REPLACE cancels a share still queued or
 * running for any project, and only the latest request goes ahead.
 */
suspend fun LocalProjectOperations.shareProject(context: Context, project: LocalProject, tag: ScreenName) {
    // Both checks throw IllegalArgumentException before anything is flushed or queued.
    require(project.synced) { "Project is not synced" }
    val data = project.projectData
    require(project.modelDir.exists()) { "Project does not have model" }
    project.flushChanges()
    // Trigger share process
    WorkManager.getInstance(context)
        .enqueueUniqueWork(
            "shareModel",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<ProjectShareWorker>()
                .addTag(data.id)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(workDataOf(
                    "projectId" to data.id,
                    "customTag" to tag.name
                ))
                .setConstraints(
                    Constraints.Builder()
                        .apply { with(ProjectWorkerBase) { applyNetworkConstraints(context) } }
                        .build()
                )
                .build()
        ).await()
    project.localState = SharingState(null)
    project.save()
}

/**
 * Unlike the other requests, this one is not expedited and leaves the project's local state and
 * saved data unchanged.
 */
suspend fun LocalProjectOperations.postProcessProject(context: Context, project: LocalProject) {
    require(project.synced) { "Project is not synced" }
    val data = project.projectData
    require(project.modelDir.exists()) { "Project does not have model" }
    project.flushChanges()
    // Trigger post process
    WorkManager.getInstance(context)
        .enqueueUniqueWork(
            "postProcessModel",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<ProjectPostProcessWorker>()
                .addTag(data.id)
                .setInputData(
                    workDataOf(
                        "projectId" to data.id,
                        "customTag" to null,
                    )
                )
                .setConstraints(
                    Constraints.Builder()
                        .apply { with(ProjectWorkerBase) { applyNetworkConstraints(context) } }
                        .build()
                )
                .build()
        ).await()
}

/**
 * Expedited only when the user asked for it; background downloads run as ordinary work. If the
 * expedited quota is used up, the request still runs as regular work instead of failing. Downloads
 * run one after another (the periodic check starts one for each finished project).
 */
suspend fun LocalProjectOperations.downloadProject(context: Context, project: LocalProject, userRequested: Boolean) {
    require(project.synced) { "Project is not synced" }
    val data = project.projectData
    require(project.hasSupportedProcessBuild) { "Project model is not compatible" }
    project.flushChanges()
    // Update local state
    val oldState = data.localState
    // The state is set before queueing, so a failed enqueue can put back the state read just
    // above.
    project.localState = DownloadingState(null)
    try {
        // Trigger download
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "downloadModel",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequestBuilder<ProjectDownloadWorker>().apply {
                    addTag(data.id)
                    if (userRequested) setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    setInputData(
                        workDataOf(
                            "projectId" to data.id,
                            "userInitiated" to userRequested,
                            "customTag" to null
                        )
                    )
                    setConstraints(
                        Constraints.Builder()
                            .apply { with(ProjectWorkerBase) { applyNetworkConstraints(context) } }
                            .build()
                    )
                }.build()
            ).await()
    } catch (e: Exception) {
        // Restore state if exception
        project.localState = oldState
        // Cancellation is rethrown so that the calling coroutine still stops. Any other failure is
        // swallowed after the rollback, and nothing is saved.
        if (e is CancellationException) throw e
        return
    }

    // The state is saved only once the request has been queued.
    project.localState = DownloadingState(null)
    project.save()
}

suspend fun LocalProjectOperations.schedulePeriodicCheck(context: Context) {
    val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        .apply {
            // NET_CAPABILITY_NOT_SUSPENDED exists only from API 28, so older devices get just the
            // two capabilities above.
            if (Build.VERSION.SDK_INT >= 28) {
                addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
            }
        }
        .build()
    // A 15-minute period with a 10-minute flex lets each run fall in the last 10 minutes of its
    // period, that is, between minute 5 and minute 15.
    val request = PeriodicWorkRequestBuilder<PeriodicCheckWorker>(15, TimeUnit.MINUTES, 10, TimeUnit.MINUTES)
        .setConstraints(
            Constraints.Builder()
                .setRequiredNetworkRequest(networkRequest, NetworkType.CONNECTED)
                .build()
        )
        .build()
    // KEEP leaves a check that is already scheduled untouched, so calling this again does not
    // restart its period.
    WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork("checkProjects", ExistingPeriodicWorkPolicy.KEEP, request)
        .await()
}

suspend fun startDownloadIfNeeded(context: Context, project: LocalProject, force: Boolean) {
    // All four conditions must hold. When a local state is already set, a transfer is running or
    // has failed and nothing is queued; force only decides whether the download is expedited.
    if (
        project.remoteState == CompleteState
        && project.localState == null
        && project.hasSupportedProcessBuild
        && project.isModelOutdated
    ) {
        LocalProject.DEFAULT_HELPER.downloadProject(context, project, force)
    }
}
