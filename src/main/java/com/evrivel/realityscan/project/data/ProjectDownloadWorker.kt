package com.evrivel.realityscan.project.data

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import cloud.ProgressAggregator
import com.evrivel.realityscan.R
import com.evrivel.realityscan.util.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import progress.ChildHelper
import app.onboarding.getApi

/**
 * Download a project from cloud service
 */
class ProjectDownloadWorker(context: Context, workerParams: WorkerParameters) :
    ProjectWorkerBase(context, workerParams) {
    override val jobId = 3

    override suspend fun runProject(project: LocalProject, correlationId: String?): Result {
        val userInitiated = inputData.getBoolean("userInitiated", false)
        return try {
            coroutineScope { downloadProject(this@ProjectDownloadWorker, project, progressCollector) }
            project.displayName
            // A successful download clears any previous failed state and marks the model current
            // before the changes are persisted.
            project.localState = null
            project.isModelOutdated = false
            project.flushChanges()

            // The notification appears only for background runs; a user-started download gives no
            // notification.
            if (!userInitiated) {
                NotificationHelper.showProjectNotification(
                    applicationContext,
                    project,
                    applicationContext.getString(R.string.notification_processed_title, project.displayName)
                )
            }

            Result.success()
        } catch (e: Exception) {
            Log.w("ProjectDownloadWorker", "Download worker for project ${project.displayName} failed", e)
            project.localState = DownloadFailedState
            project.flushChanges()

            // A failure is recorded as DownloadFailed on the project rather than returned, so
            // WorkManager treats the work as finished and does not retry it.
            Result.success()
        }
    }

    companion object {
        /**
         * Download a project from cloud service
         */
        private suspend fun downloadProject(worker: ProjectDownloadWorker, project: LocalProject, progress: ProgressAggregator) {
            // List the project's assets
            val api = worker.applicationContext.getApi()
            val assets = api.listAssets(project.projectData.id)
            assets.joinToString { it.name }
            // Slot 0 is reported complete once the asset list is in.
            progress.updateProgress(0, 1f)

            // pick the files to download, the model file is required
            val filesToDownload = listOfNotNull(
                assets.firstOrNull { it.name.endsWith("finalized.zip") } ?: error("Model file not found"),
                assets.firstOrNull { it.name.endsWith("pcd.bin") },
                assets.firstOrNull { it.name.endsWith("sfm.txt") },
                assets.firstOrNull { it.name.endsWith("autoBox.rcbox") }
            )

            filesToDownload.joinToString { it.name }

            val localFiles = withContext(Dispatchers.IO) { downloadFiles(filesToDownload, project) }
            // the model file gets most of the progress weight
            val allProgress = ChildHelper(
                IntArray(localFiles.size) { 1 }.apply { this[0] = 10000 },
                ProgressFloatCallback(progress, 0)
            )

            // sync the files
            coroutineScope { syncFiles(localFiles, worker, allProgress) }

            // import the files
            for ((apiFile, file) in localFiles) {
                when {
                    apiFile.name.endsWith("finalized.zip") -> {
                        // A missing local file throws here, and the project ends in ProjectFailed.
                        project.replaceModel(file!!)

                        withContext(Dispatchers.IO) { LocalProjectTask(project) }

                        withContext(Dispatchers.IO) { XmpSidecarParser(file) }
                    }
                    apiFile.name.endsWith("pcd.bin") -> withContext(Dispatchers.IO) { ProjectListenerB(file!!, project) }
                    apiFile.name.endsWith("sfm.txt") -> {
                        withContext(Dispatchers.IO) { LocalProjectState(project, file!!) }

                        // mark captures as align-attempted
                        val refCapture = project.getCaptureList()
                        project.setCapturesAlignAttempted(refCapture, true)
                    }
                    apiFile.name.endsWith("autoBox.rcbox") -> {
                        project.saveFile(file!!)
                    }
                }
            }
            // Slot 2 is reported complete only after every file has been imported.
            progress.updateProgress(2, 1f)
        }
    }
}
