/*
 * Runs one upload pass for a LocalProject by wiring a ProjectUploadWorker into a two-stage
 * progress collector weighted 95 and 5. It starts work on the given scope, then attaches the
 * worker's project, API and connectivity handlers. Next it either syncs or reports offline
 * progress, depending on the data usage preference. The project is finished afterwards, and the
 * second stage is completed last.
 */
package com.evrivel.realityscan.project.data

import androidx.lifecycle.p0_2
import callback.ProgressCallback
import com.google.android.gms.internal.measurement.k4_2
import app.capture2.ProgressCollector
import app.capture.ProjectFinalizer
import app.async.c0_2
import app.async.z_2
import settings.getPrefs

class ProjectUploadWorkerSetup(
    private val worker: ProjectUploadWorker,
    private val lifecycle: LocalProject,
) {

    suspend fun invoke(scope: z_2) {
        // Two weighted progress stages; the collector is closed when the body ends or fails.
        ProgressCollector(intArrayOf(95, 5)).use { stage0 ->
            worker.timeoutJob = k4_2(false, ProgressCallback(1, stage0))
            c0_2.u(scope, null, p0_2(stage0, worker, lifecycle, null, 9), 3)
            val localStage2 = c0_2.f(scope, StageRunner(worker, null, 1))
            // These handlers are attached before the sync call below, so they are already in place
            // when sync starts.
            lifecycle.addListener(worker::onLocalProjectAction)
            val api = worker.projectApi
            api.addProgressListener(worker::onApiProgress)
            worker.projectApi.addResultListener(worker::onApiResult)
            worker.connectivityHelper.registerNetworkListener(false, worker::onConnectivityChanged)
            val helper = worker.connectivityHelper
            val context = worker.applicationContext
            // Sync right away when the data usage setting allows the current network.
            if (helper.isNetworkUsable(context.getPrefs().getDataUsage())) {
                worker.projectSync.sync()
            } else {
                // The offline path skips syncing, but control still falls through to finishing the
                // project.
                worker.updateProgress(lifecycle, offline = true)
            }
            localStage2.m()
            ProjectFinalizer(context, 1).finish(lifecycle)
            // Index 1 is the stage weighted 5 in the collector's array, reported only after
            // finishing returns.
            stage0.updateProgress(1, 1f)
        }
    }

}
