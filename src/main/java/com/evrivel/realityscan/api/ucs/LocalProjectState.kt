package com.evrivel.realityscan.api.ucs

import app.capture2.ActionResult
import app.capture2.CaptureFiles
import app.capture2.CombinedApiProgress
import app.capture2.ProgressCollector
import capture.RemoteFile
import com.evrivel.realityscan.api.ApiAction
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectDownloadWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import java.util.EnumSet

private open class LocalProjectState() {
    suspend fun uploadCapture(
        apiState: ApiSessionState,
        files: CaptureFiles,
        progress: CombinedApiProgress,
        includeMl: Boolean,
        cookie: String
    ) {
        try {
            // If any upload or attach fails, the others are cancelled and the catch below reports
            // failure with the same cookie.
            coroutineScope {
                val registeredFile: RemoteFile
                val mainUrl: RemoteFile
                val xmpUrl: RemoteFile?
                // File uploads are serialized through the session's lock
                apiState.mutex.withLock {
                    // The metadata and mask uploads run alongside the main file upload. Both are
                    // awaited inside the lock, so all three finish before it is released.
                    val mainUrlAsync = async { apiState.uploadXmpData(files, progress) }
                    val xmpUrlAsync =
                        files.xmp?.let { async { apiState.uploadMask(it, progress) } }

                    registeredFile = apiState.uploadFile(
                        files.main,
                        "data\\${files.main.name}",
                        true
                    ) { progress.onUploadProgress(it) }

                    mainUrl = mainUrlAsync.await()
                    xmpUrl = xmpUrlAsync?.await()
                }

                // All three metadata objects share this one mutable set. ML is added only when
                // includeMl is true.
                val views = EnumSet.of(Tag.Cpu, Tag.Mesher, Tag.Finalizer)
                if (includeMl) views.add(Tag.ML)
                val xmpMetaData = MetaData(
                    allowedTasks = views,
                    role = "captureXmpData"
                )
                val maskMetaData = MetaData(
                    allowedTasks = views,
                    role = "captureMainMask"
                )
                val mainImageMetadata = MetaData(
                    allowedTasks = views,
                    role = "captureMainImage"
                )
                // Metadata attachment runs at the same time as the main image registration, not
                // after it.
                val xmpReg =
                    async { apiState.attachMetaData(mainUrl, xmpMetaData, progress) }

                val maskReg = xmpUrl?.let {
                    async { apiState.attachMetaData(it, maskMetaData, progress) }
                }

                apiState.registerFile(
                    RcTarget.RCAPP_CPU,
                    registeredFile,
                    mainImageMetadata
                ) { progress.onRegisterProgress(it) }

                xmpReg.await()
                maskReg?.await()
            }
            // This line is reached only after every upload, registration and attachment has
            // completed.
            apiState.onActionResult(
                ActionResult(
                    action = ApiAction.UploadingCapture,
                    success = true,
                    cookie = cookie
                )
            )
        } catch (e: Exception) {
            apiState.onActionResult(
                ActionResult(
                    action = ApiAction.UploadingCapture,
                    success = false,
                    cookie = cookie,
                    error = e
                )
            )
        }
    }

    suspend fun uploadProject(
        localFolder: ProjectDownloadWorker,
        task: LocalProject,
        includeMl: Boolean,
        task1: CoroutineScope
    ) {
        // Progress weights sum to 100.
        val projectProgress = ProgressCollector(intArrayOf(4, 95, 1))

        projectProgress.use {
            // Progress reporting runs in the caller's scope and is not awaited, so it may outlive
            // the download.
            task1.launch {
                localFolder.reportProgress(task, projectProgress, includeMl)
            }

            ProjectDownloadWorker.downloadProject(
                localFolder,
                task,
                projectProgress
            )
        }
    }

    suspend fun <T> invokeRaw(
        db: o3.y_2,
        block: (Any?) -> T
    ): T {
        val connection = (db as q3.t_2).a()
        return block(connection)
    }

    suspend fun <T> performInvalidation(
        database: o3.r_2,
        db: o3.y_2,
        type: o3.x_2,
        block: (Any?) -> T,
        waitForTransaction: Boolean
    ): T {
        if (!db.d()) {
            database.g().a()
        }
        val result = db.b(type) { block(it) }
        // Returning here skips the tracker call below.
        if (waitForTransaction) return result
        if (!db.d()) {
            val tracker = database.g()
            tracker.b.e(tracker.e, tracker.f)
        }
        return result
    }
}
