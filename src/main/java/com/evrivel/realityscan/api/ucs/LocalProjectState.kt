/*
 * Runs a project download alongside progress reporting, and offers two helpers that run a block
 * against a database object, one of them wrapping the call in steps on database.g().
 */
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
    // uploadCapture moved into ProjectApiClient.

    suspend fun uploadProject(
        localFolder: ProjectDownloadWorker,
        task: LocalProject,
        includeMl: Boolean,
        task1: CoroutineScope
    ) {
        // The three weights sum to 100.
        val projectProgress = ProgressCollector(intArrayOf(4, 95, 1))

        // use closes projectProgress once downloadProject returns or throws; the reporter launched
        // in task1 runs alongside it and is not awaited.
        projectProgress.use {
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
        // The cast throws ClassCastException unless db is a q3.t_2; block receives that object's
        // a() result unchanged.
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
        // When db.d() is false, database.g().a() runs before the block and, unless
        // waitForTransaction is true, tracker.b.e(tracker.e, tracker.f) runs after it; the block's
        // result is returned in every case.
        if (!db.d()) {
            database.g().a()
        }
        val result = db.b(type) { block(it) }
        if (waitForTransaction) return result
        if (!db.d()) {
            val tracker = database.g()
            tracker.b.e(tracker.e, tracker.f)
        }
        return result
    }
}
