/*
 * Runs as a WorkManager coroutine job that starts downloads where needed for every project, then
 * syncs the projects whose remote state is FinalizingState, and cancels the unique work named
 * checkProjects once none is still finalizing. Each project list comes from copyProjects, and the
 * list is fetched again after syncing so the stop check sees the states the sync left behind.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.WorkManager
import com.evrivel.realityscan.api.MaintenanceModeException
import app.capture2.UnmetPolicyException
import app.onboarding.getProjectManager

class PeriodicCheckWorker(
        context: Context,
        workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val projects = applicationContext.getProjectManager().copyProjects()
        for (project in projects) {
            startDownloadIfNeeded(applicationContext, project, false)
        }

        // Taken from the pre-sync snapshot, so it holds the states as they were before this run's
        // sync.
        val remoteStateProjects = projects.filter { it.projectData.remoteState is FinalizingState }

        try {
            ProjectStateSync(applicationContext).syncProjects(remoteStateProjects, false)
        } catch (unmetPolicyException: UnmetPolicyException) {
            Log.e(TAG, "Failed account policy check", unmetPolicyException)
            return Result.failure()
        } catch (maintenanceException: MaintenanceModeException) {
            Log.e(TAG, "Backend is in maintenance mode", maintenanceException)
            // Maintenance mode ends the run as a success without an error result, skipping the
            // self-cancel check below.
            return Result.success()
        }

        // If there are no projects left to check, stop this worker
        val stillRemoteStateProjects =
                applicationContext.getProjectManager().copyProjects().filter {
                    it.projectData.remoteState is FinalizingState
                }
        if (stillRemoteStateProjects.isEmpty()) {
            Log.i(TAG, "Stopping self because there are no projects to check")

            WorkManager.getInstance(applicationContext).cancelUniqueWork("checkProjects")
        }

        return Result.success()
    }

    companion object {
        private const val TAG = "PeriodicCheckWorker"
    }
}
