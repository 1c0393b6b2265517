/*
 * Creates, loads and exports projects stored as folders that hold a project.json file.
 * createProject makes the folder and initializes a new project. exportProject hands the export to
 * a WorkManager job, and isWorkActive checks on such work. loadProject reads project.json, checks
 * the required fields and migrates older state and folder layouts before it builds a LocalProject.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.await
import androidx.work.workDataOf
import com.google.gson.JsonParseException
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.Date

class LocalProjectOperations {

    /**
     * The folder name becomes the project id, which keeps id and folder name equal, the condition
     * loadProject checks.
     */
    suspend fun createProject(folder: File, name: String, creator: ProjectCreator): LocalProject {
        Log.i("LocalProject", "Creating project ${folder.name}")
        folder.mkdirs()
        val data = LocalProjectData(folder.name, Date(), name, creator = creator)
        val project = LocalProject(folder, data)
        project.initialize()
        return project
    }

    suspend fun exportProject(context: Context, projectId: String, destUri: Uri) {
        // The request is tagged with the project id and carries the id and destination URI as
        // strings; await only waits for the enqueue, not for the export to run.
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
        val workInfo = ProjectWorkerBase.findWorkInfo(workName, context, project)
        return !(workInfo == null || workInfo.state.isFinished)
    }

    companion object {
        @JvmStatic
        fun loadProject(folder: File): LocalProject {
            return try {
                // Gson returns null for an empty file, so the result is cast to a nullable type
                // and checked below.
                val data = FileReader(File(folder, "project.json")).use {
                    LocalProject.gson.fromJson(it, LocalProjectData::class.java) as LocalProjectData?
                }
                // Validation / Upgrade
                if (data == null || data.id == null || data.created == null || data.captures == null)
                    throw IOException("Invalid project JSON data")
                // At least one of the old state and the newer remoteState must be present for the
                // state migration below to work.
                if (data.state == null && data.remoteState == null)
                    throw IOException("Invalid project state JSON data")
                if (data.remoteState == null) {
                    // Migrate old project format
                    val state = data.state
                    // localState survives only when the old state was a local one; a remote state
                    // leaves it null.
                    data.localState = if (state is ProjectState.Local) state else null
                    // This cannot be null here, because the check above throws when both state and
                    // remoteState are null.
                    val oldState = data.state!!
                    // Every old state maps to a remote state: download and share states imply the
                    // server already processed the project, while upload states mean it was never
                    // uploaded.
                    data.remoteState = when (oldState) {
                        is ProjectState.Remote -> oldState
                        is DownloadingState, is SharingState,
                        DownloadFailedState, ShareFailedState -> CompleteState
                        is Uploading, UploadFailedState -> ActiveState
                    }
                }
                // A mismatch marks the old layout. For example, folder "abc" holding id "p1" is
                // renamed to a sibling "p1"; if the rename fails, loading goes on from "abc".
                val dataFolder = if (data.id != folder.name) {
                    // Migrate: Old project format
                    val newFolder = File(folder.parentFile, data.id)
                    Log.i("LocalProject", "Moving project from $folder to $newFolder")
                    if (folder.renameTo(newFolder)) {
                        newFolder
                    } else {
                        Log.e("LocalProject", "Failed to move project from $folder to $newFolder")
                        folder
                    }
                } else folder
                LocalProject(dataFolder, data)
            } catch (e: IOException) {
                throw IOException("Failed to load project $folder", e)
            } catch (e: JsonParseException) {
                throw IOException("Failed to parse project: $folder", e)
            }

        }
    }
}
