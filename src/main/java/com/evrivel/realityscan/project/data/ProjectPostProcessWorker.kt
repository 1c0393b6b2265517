/*
 * Exports a project's model to a temporary file, uploads it as an asset under the project, then
 * asks the API to start post-processing that asset. runProject wraps the upload, shows a toast on
 * the main thread and logs the outcome. Any throwable is caught there, so the work is reported as
 * succeeded even when the upload fails.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.work.WorkerParameters
import app.onboarding.getApi
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.functions.UcsApi
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProjectPostProcessWorker(context: Context, workerParams: WorkerParameters) : ProjectWorkerBase(context, workerParams) {

    companion object {
        private const val TAG = "ProjectPostProcessWorker"
    }

    override suspend fun runProject(project: LocalProject, syncContext: String?): Result {
        try {
            uploadPostProcessModel(project)
            withContext(Dispatchers.Main) { Toast.makeText(applicationContext, "Post-process model successfully uploaded!", Toast.LENGTH_SHORT).show() }
            Log.d(TAG, "Post-process model for project ${project.displayName} has been uploaded")
        } catch (t: Throwable) {
            withContext(Dispatchers.Main) { Toast.makeText(applicationContext, "Post-process model upload failed", Toast.LENGTH_SHORT).show() }
            Log.w(TAG, "Post-process worker for project ${project.displayName} failed", t)
        }
        // Returned after a caught failure too, so the worker never ends as failed or retried; the
        // failure shows only as a toast and a log entry.
        return Result.success()
    }

    @Throws(ApiException::class, IOException::class)
    suspend fun uploadPostProcessModel(project: LocalProject) {
        // The parent directories and the file are created on the IO dispatcher before exportModel is
        // called, so the export path exists on disk.
        val outFile = withContext(Dispatchers.IO) {
            generateTempFile(project).also {
                it.parentFile?.mkdirs()
                it.createNewFile()
            }
        }
        // exportModel writes into the file that was just created.
        project.exportModel(outFile)
        val api = applicationContext.getApi() as UcsApi
        // The upload must finish first, because its returned id is what the post-process request
        // refers to.
        val assetUpload = api.uploadAsset(project.projectData.id, outFile, remotePath = "outputs\\postProcessModel.zip")
        api.initiatePostProcess(assetUpload.id)
    }

    /**
     * Differs from the share worker's jobId of 4.
     */
    override val jobId = 5
}
