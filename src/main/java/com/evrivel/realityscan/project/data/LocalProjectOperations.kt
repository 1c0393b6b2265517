package com.evrivel.realityscan.project.data

import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.util.Log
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
import com.evrivel.realityscan.project.ProjectProcessActivity
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

class LocalProjectOperations {

    suspend fun createProject(folder: File, name: String, creator: ProjectCreator): LocalProject {
        Log.i("LocalProject", "Creating project ${folder.name}")
        folder.mkdirs()
        val data = LocalProjectData(folder.name, Date(), name, creator = creator)
        val project = LocalProject(folder, data)
        project.initialize()
        return project
    }

    /**
     * The unique name is shared by all projects. With REPLACE, a new upload cancels any pending or
     * running upload, even one for a different project.
     */
    suspend fun uploadProject(activity: ProjectProcessActivity, project: LocalProject) {
        // The worker gets only the project id and reads the project itself, so pending changes are
        // flushed first.
        project.flushChanges()
        val data = project.data
        WorkManager.getInstance(activity)
            .enqueueUniqueWork(
                "uploadProject",
                ExistingWorkPolicy.REPLACE,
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
                            .apply { ProjectWorkerBase.applyProjectConstraints(this, activity) }
                            .build()
                    )
                    .build()
            ).await()
        // Update local state
        project.setLocalState(LocalProjectState.Uploading(null, false))
        project.save()
    }

    suspend fun shareProject(context: Context, project: LocalProject, tag: ScreenName) {
        // Throws IllegalArgumentException when a precondition fails; nothing is enqueued in that
        // case.
        require(project.isSynced()) { "Project is not synced" }
        val data = project.data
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
                            .apply { ProjectWorkerBase.applyProjectConstraints(this, context) }
                            .build()
                    )
                    .build()
            ).await()
        project.setLocalState(FloatProgressEvent(null))
        project.save()
    }

    /**
     * Not expedited, and the local state is left unchanged.
     */
    suspend fun postProcessProject(context: Context, project: LocalProject) {
        require(project.isSynced()) { "Project is not synced" }
        val data = project.data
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
                            .apply { ProjectWorkerBase.applyProjectConstraints(this, context) }
                            .build()
                    )
                    .build()
            ).await()
    }

    /**
     * Expedited only when the user asked for it; background downloads run as ordinary work. If the
     * expedited quota is used up, the request still runs as regular work instead of failing.
     */
    suspend fun downloadProject(context: Context, project: LocalProject, userRequested: Boolean) {
        require(project.isSynced()) { "Project is not synced" }
        val data = project.data
        require(project.isNewProcessBuild()) { "Project model is not compatible" }
        project.flushChanges()
        // Update local state
        val oldState = data.localState
        // The previous state is kept in oldState so a failed enqueue can put it back.
        project.setLocalState(LocalProjectState.Downloading(null))
        try {
            // Trigger download
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "downloadModel",
                    ExistingWorkPolicy.REPLACE,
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
                                .apply { ProjectWorkerBase.applyProjectConstraints(this, context) }
                                .build()
                        )
                    }.build()
                ).await()
        } catch (e: Exception) {
            // Restore state if exception
            project.setLocalState(oldState)
            // Returns without save(), so the restored state is not written to disk here.
            return
        }

        // Reached only after the enqueue succeeded, so the Downloading state is saved.
        project.setLocalState(LocalProjectState.Downloading(null))
        project.save()
    }

    suspend fun exportProject(context: Context, projectId: String, destUri: Uri) {
        // A plain enqueue, not unique work, so several exports can be queued at once. It has no
        // network constraints.
        WorkManager.getInstance(context)
            .enqueue(
                OneTimeWorkRequestBuilder<ProjectExportWorker>()
                    .addTag(projectId)
                    .setInputData(
                        workDataOf(
                            "projectId" to projectId,
                            "destUri" to destUri.toString()
                        )
                    )
                    .build()
            ).await()
    }

    // True while the matching work exists and has not finished yet
    suspend fun isWorkActive(workName: String, context: Context, project: LocalProject): Boolean {
        val workInfo = ProjectWorkerBase.getWorkInfo(workName, context, project)
        // No matching work (null) counts as inactive.
        return !(workInfo == null || workInfo.state.isFinished)
    }

    suspend fun schedulePeriodicCheck(context: Context) {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            .apply {
                // NET_CAPABILITY_NOT_SUSPENDED exists only from API 28.
                if (Build.VERSION.SDK_INT >= 28) {
                    addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
                }
            }
            .build()
        // The 15-minute period is WorkManager's minimum. The 10-minute flex lets each run happen
        // anywhere in the last 10 minutes of a period, i.e. 5 to 15 minutes after it starts.
        val request = PeriodicWorkRequestBuilder<PeriodicCheckWorker>(15, TimeUnit.MINUTES, 10, TimeUnit.MINUTES)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkRequest(networkRequest, NetworkType.CONNECTED)
                    .build()
            )
            .build()
        // KEEP leaves an existing schedule untouched, so repeated calls do not reset the timer.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork("checkProjects", ExistingPeriodicWorkPolicy.KEEP, request)
            .await()
    }

    companion object {
        @JvmStatic
        fun loadProject(folder: File): LocalProject {
            return try {
                val data = FileReader(File(folder, "project.json")).use {
                    LocalProject.jsonParser.b(it, rc.a_2<LocalProjectData>(LocalProjectData::class.java)) as LocalProjectData?
                }
                // Validation / Upgrade
                if (data == null || data.id == null || data.created == null || data.captures == null)
                    throw IOException("Invalid project JSON data")
                if (data.state == null && data.remoteState == null)
                    throw IOException("Invalid project state JSON data")
                // Older files store only `state`. The check above guarantees `state` is non-null
                // here, so the `!!` below cannot throw.
                if (data.remoteState == null) {
                    // Migrate old project format
                    val state = data.state
                    // localState survives only when the old state was a LocalProjectState; a
                    // RemoteState leaves it null.
                    data.localState = if (state is LocalProjectState) state else null
                    val oldState = data.state!!
                    // Every old state maps to a remote state: downloaded, shared or in-progress
                    // states imply the server already processed the project, while Captured and
                    // Uploading mean it was never uploaded.
                    data.remoteState = when (oldState) {
                        is RemoteState -> oldState
                        is LocalProjectState.Downloading, is FloatProgressEvent,
                        LocalProjectState.Downloaded, LocalProjectState.Shared -> RemoteState.Processed
                        is LocalProjectState.Uploading, LocalProjectState.Captured -> RemoteState.NotUploaded
                    }
                }
                // The folder name must equal the project id, which is how createProject names it.
                // On a mismatch the folder is renamed to the id.
                val dataFolder = if (data.id != folder.name) {
                    // Migrate: Old project format
                    val newFolder = File(folder.parentFile, data.id)
                    Log.i("LocalProject", "Moving project from $folder to $newFolder")
                    if (folder.renameTo(newFolder)) {
                        newFolder
                    } else {
                        // If the rename fails, the project still loads from its old folder rather
                        // than erroring.
                        Log.e("LocalProject", "Failed to move project from $folder to $newFolder")
                        folder
                    }
                } else folder
                LocalProject(dataFolder, data)
            } catch (e: IOException) {
                throw IOException("Failed to load project $folder", e)
            } catch (e: kc.u_2) {
                throw IOException("Failed to parse project: $folder", e)
            }

        }
    }
}
