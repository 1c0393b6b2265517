package com.evrivel.realityscan.project.data

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.capture2.CombinedApiProgress
import app.capture2.ProgressCollector
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.R
import com.evrivel.realityscan.util.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.zip.ZipFile
import app.onboarding.getApi
import app.capture2.ApiFile
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.CancellationException

/**
 * Download a project from cloud service
 */
class ProjectDownloadWorker(context: Context, workerParams: WorkerParameters) :
    ProjectWorkerBase(context, workerParams) {
    override val jobId = 3

    override suspend fun runProject(project: LocalProject, correlationId: String?): Result {
        val userInitiated = inputData.getBoolean("userInitiated", false)
        return try {
            // Weights: the asset list, the downloads, the import.
            ProgressCollector(intArrayOf(1, 98, 1)).use { progressCollector ->
                coroutineScope {
                    launch { progressCollector.map { it.progress }.collect(ProgressReporter(project, userInitiated, this@ProjectDownloadWorker)) }
                    downloadProject(this@ProjectDownloadWorker, project, progressCollector)
                    coroutineContext.cancelChildren()
                }
            }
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
        } catch (e: CancellationException) {
            throw e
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
        private suspend fun downloadProject(worker: ProjectDownloadWorker, project: LocalProject, progress: ProgressCollector) {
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
            val allProgress = CombinedApiProgress(ApiAction.DownloadingSceneData,
                IntArray(localFiles.size) { 1 }.apply { this[0] = 10000 }
            ) { progress.updateProgress(1, it.progress) }

            // sync the files
            coroutineScope { syncFiles(localFiles, worker, allProgress) }

            // import the files
            for ((apiFile, file) in localFiles) {
                when {
                    apiFile.name.endsWith("finalized.zip") -> {
                        // A missing local file throws here, and the project ends in DownloadFailed.
                        project.replaceModel(file!!)

                        // A new model makes the crop of the old one meaningless.
                        withContext(Dispatchers.IO) { deleteCrop(project) }

                        withContext(Dispatchers.IO) { file.delete() }
                    }
                    apiFile.name.endsWith("pcd.bin") -> withContext(Dispatchers.IO) { project.importPointCloud(file!!) }
                    apiFile.name.endsWith("sfm.txt") -> {
                        withContext(Dispatchers.IO) { project.moveCameras(file!!) }

                        // mark captures as align-attempted
                        val refCapture = project.getCaptureList()
                        project.setCapturesAlignAttempted(refCapture, true)
                    }
                    apiFile.name.endsWith("autoBox.rcbox") -> {
                        withContext(Dispatchers.IO) { project.updateBoundingBox(null, true); file!!.copyTo(project.autoBoxFile, overwrite = true) }
                    }
                }
            }
            withContext(Dispatchers.IO) { File(project.directory, ".download").deleteRecursively() }
            // Slot 2 is reported complete only after every file has been imported.
            progress.updateProgress(2, 1f)
        }

        /**
         * A local file for each download, in the project's download folder (.temp is emptied by
         * every save, which progress updates cause while downloading).
         */
        private fun downloadFiles(files: List<ApiFile>, project: LocalProject): List<Pair<ApiFile, File>> {
            val folder = File(project.directory, ".download").apply { mkdirs() }
            return files.map { it to File.createTempFile("download", "." + File(it.name).extension, folder) }
        }

        /** Downloads the files side by side; each reports into its own share of [progress]. */
        private suspend fun syncFiles(files: List<Pair<ApiFile, File>>, worker: ProjectDownloadWorker, progress: CombinedApiProgress) = coroutineScope {
            files.forEachIndexed { index, (apiFile, file) ->
                launch { DownloadFileTask(worker, apiFile, file, progress, index).invoke() }
            }
        }
    }
}

/** Unpacks a downloaded model ZIP and puts its GLB in place of the project's model. */
internal suspend fun LocalProject.replaceModel(zip: File) {
    val unpacked = File(directory, ".download/model")
    withContext(Dispatchers.IO) {
        ZipFile(zip).use { z ->
            for (entry in z.entries()) {
                val target = File(unpacked, entry.name)
                // Entries may not leave the folder they are unpacked into.
                require(target.canonicalPath.startsWith(unpacked.canonicalPath + File.separator)) { "Bad entry ${entry.name}" }
                if (entry.isDirectory) target.mkdirs() else {
                    target.parentFile?.mkdirs()
                    z.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
        }
    }
    fileMutex.withLock { withContext(Dispatchers.IO) { moveModelDirectory(modelDir, unpacked) } }
    notifyListeners(ModelChanged(modelSource))
    flushChanges()
}

/** Takes a downloaded point cloud as the project's own. */
internal fun LocalProject.importPointCloud(file: File) {
    file.copyTo(pointCloudFile, overwrite = true)
    file.delete()
    thumbnailCache = null
    notifyListeners(PointCloudUpdate(null))
}
