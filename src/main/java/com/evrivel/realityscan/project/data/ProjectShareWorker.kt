/*
 * Exports a project's model and sends it to Sketchfab. If the project already has an export link,
 * it replaces the linked model's file; if that link is missing or the update gets a 404, it
 * publishes a new model and stores the new link. runProject runs the publishing next to a
 * collector that copies the weighted progress into the project's local state and into the
 * foreground progress. Success clears that state, any other error sets ShareFailedState, and
 * cancellation is rethrown.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters
import app.capture2.ProgressCollector
import app.onboarding.getAnalytics
import app.onboarding.getApi
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.PublishParams
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProjectShareWorker(
    context: Context,
    workerParams: WorkerParameters
) : ProjectWorkerBase(context, workerParams) {

    companion object {
        private const val TAG = "ProjectShareWorker"

        suspend fun publishToSketchfab(
            worker: ProjectShareWorker,
            project: LocalProject,
            progress: ProgressCollector,
            screen: AParam.ScreenName?,
        ) {
            // The time is taken before the export and upload, so the stored timestamp marks when
            // sharing began.
            val shareTime = Date()
            val outFile = withContext(Dispatchers.IO) { generateShareFile(project) }
            project.exportModel(outFile)
            // Marks stage 0, the export, as complete.
            progress.updateProgress(0, 1f)
            val api = worker.applicationContext.getApi() as UcsApi
            // The refreshed client is used by both the update path and the publish path.
            val sketchfab = api.refreshSketchfabToken()

            var success = false
            val link = project.exportLink
            // The model uid is the last dash-separated part of the export link
            val uid = link?.substringAfterLast('/')?.substringAfterLast('-')
            // The uid is null only when exportLink is null. A link ending in /my-chair-abc123
            // gives abc123, and a last segment with no dash is used whole.
            if (uid != null) {
                try {
                    sketchfab.uploadModelFile(uid, outFile) { progress.updateProgress(1, it) }
                    success = true
                } catch (ex: ApiException) {
                    // Only a 404 falls through to publishing a new model. Any other error reaches
                    // runProject's catch and marks the share as failed.
                    if (ex.code == "HTTP:404") {
                        Log.w(TAG, "Fallback to create model after update failed with 404", ex)
                    } else {
                        throw ex
                    }
                }
            }

            if (success) {
                // The session id is sent only for synced projects.
                worker.applicationContext.getAnalytics().submitEvent(
                    AEvent.UpdateOnSketchfab(
                        sessionId = (project.takeIf { it.synced }?.projectData?.id),
                        fileSize = outFile.length(),
                        screenName = screen ?: AParam.ScreenName.ProjectDetail,
                    )
                )
            } else {
                // A "noai" tag in any letter case selects the free-st licence instead of by.
                val isAiForbidden = project.tags.any {
                    it.equals("noai", ignoreCase = true)
                }
                val categories = project.categories.map { cat -> cat.slug }
                // The name is cut to 48 characters and the description to 1024, and a null
                // description becomes empty.
                val toPublish = PublishParams(
                    name = project.displayName.take(48),
                    description = project.description?.take(1024) ?: "",
                    categories = categories,
                    tags = project.tags.toMutableList().also {
                        // The tag is added to a copy, so project.tags itself is not changed.
                        if (!it.contains("realityscan-mobile")) it.add("realityscan-mobile")
                    },
                    isPublished = true,
                    isPrivate = project.isPrivate,
                    isInspectable = true,
                    license = if (isAiForbidden) "free-st" else "by",
                )
                val publishedLink = sketchfab.publishModel(toPublish, outFile) { progress.updateProgress(2, it) }
                // Storing the link lets the next share take the update path.
                project.exportLink = publishedLink
                worker.applicationContext.getAnalytics().submitEvent(
                    AEvent.ShareOnSketchfab(
                        sessionId = (project.takeIf { it.synced }?.projectData?.id),
                        fileSize = outFile.length(),
                        noAI = isAiForbidden,
                        public = !project.isPrivate,
                        screenName = screen ?: AParam.ScreenName.ProjectDetail,
                    )
                )
            }
            // These fields are set on both paths, and a single flushChanges follows.
            project.projectData.shareBuild = 219
            project.lastSketchfabPublishTimestamp = shareTime
            project.flushChanges()
        }
    }

    override suspend fun runProject(project: LocalProject, syncContext: String?): Result {
        try {
            // Weights: the export, the update of a published model, the publishing of a new one.
            ProgressCollector(intArrayOf(1, 9, 9)).use { progress ->
                coroutineScope {
                    // Runs alongside the publishing, and each progress value is written to the
                    // project and flushed.
                    launch {
                        progress.collect {
                            project.localState = SharingState(it.progress)
                            project.flushChanges()
                            setForegroundWithProgress(it.progress)
                        }
                    }
                    // valueOf throws for a context that is not a ScreenName name, and the catch
                    // below records that as a failed share.
                    publishToSketchfab(this@ProjectShareWorker, project, progress, syncContext?.let { AParam.ScreenName.valueOf(it) })
                    // coroutineScope waits for its children, so the collector is cancelled here to
                    // let the scope return once publishing is done.
                    coroutineContext.cancelChildren()
                }
            }
            Log.d(TAG, "Project ${project.displayName} has been uploaded to Sketchfab")
            project.localState = null
            project.flushChanges()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Log.w(TAG, "Share worker for project ${project.displayName} failed", t)
            project.localState = ShareFailedState
            project.flushChanges()
        }
        // Failures are reported only through the project's localState, never through the work
        // result.
        return Result.success()
    }

    override val jobId = 4
}
