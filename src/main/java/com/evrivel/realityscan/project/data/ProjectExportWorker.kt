/*
 * Exports a stored project to a destination URI as background work. It reads the project id and
 * URI from the input data, looks the project up, and passes the parent folder of the project's
 * temp folder and a stream opener for the URI to e4_2.e. Missing input or an unknown project fails
 * with an "error" message.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.android.gms.internal.measurement.e4_2
import java.io.File
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import app.onboarding.getProjectManager

/**
 * Export a project to a destination uri
 */
class ProjectExportWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val projectId = inputData.getString("projectId")
            ?: return Result.failure(workDataOf("error" to "Missing project id"))
        val destUri = inputData.getString("destUri")?.let { Uri.parse(it) }
            ?: return Result.failure(workDataOf("error" to "Missing dest uri"))

        val projectManager = applicationContext.getProjectManager()
        val project = projectManager.findProjectById(projectId)
            ?: return Result.failure(workDataOf("error" to "Project $projectId not found"))

        project.displayName
        project.projectData.id
        destUri.toString()

        return try {
            // A lambda, so the output stream is opened only when it is invoked, not here.
            val outputProvider = { applicationContext.contentResolver.openOutputStream(destUri) }
            // If tempDir has no parent, nothing is exported and the work still succeeds.
            project.tempDir.parentFile?.let { projectDir ->
                e4_2.e(projectDir, outputProvider, false) { it: File -> it.name }
            }

            Log.i("ProjectExportWorker", "Project ${project.displayName} exported successfully")
            Result.success()
        } catch (e: Exception) {
            // Rethrows if the work was cancelled, so a stopped export is neither logged nor
            // reported as failed.
            currentCoroutineContext().ensureActive()
            Log.w("ProjectExportWorker", "Failed to export project ${project.displayName}", e)
            Result.failure()
        }
    }

    companion object
}
