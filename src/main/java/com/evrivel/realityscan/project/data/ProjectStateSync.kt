package com.evrivel.realityscan.project.data

import android.content.Context
import android.util.Log
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.ApiProjectState
import onboarding.getApi
import remote.FatalApiException
import remote.PropagatingApiException
import app.ui.ProjectUtils
import java.util.Date

class ProjectStateSync(val context: Context) {

    /**
     * Only synced projects are reconciled; with none, this returns before any remote call is made.
     */
    suspend fun syncProjects(
        localProjects: Collection<LocalProject>,
        processedRemoteStateChanges: Boolean
    ) {
        // reconcile with local states
        val syncedProjects =
            localProjects.filter { it.isSynced }
        // Stale local states are cleared before the remote lookup, so this still happens when the
        // remote request fails.
        syncedProjects.forEach {
            processLocalProject(it)
        }

        val projectsToLookUp = syncedProjects.associateBy {
            it.projectData.id
        }

        if (projectsToLookUp.isEmpty()) {
            return
        }

        val projectIds = projectsToLookUp.values.joinToString {
            it.projectData.id
        }

        // Fatal and propagating errors go to the caller. Any other ApiException is logged and the
        // whole sync ends with no remote changes applied.
        val remoteProjects = try {
            context.getApi().listProjects(projectsToLookUp.keys)
        } catch (e: FatalApiException) {
            throw e
        } catch (e: PropagatingApiException) {
            throw e
        } catch (e: ApiException) {
            Log.e("ProjectStateSync", "Failed to load projects from remote", e)
            return
        }


        for (remoteProject in remoteProjects) {
            // Remote entries whose id was not requested are ignored.
            val localProject = projectsToLookUp[remoteProject.id] ?: continue

            val pd = localProject.projectData

            val newSketchfabLink = remoteProject.exportLink
            val remoteState = when (remoteProject.state) {
                ApiProjectState.Queued -> RemoteStateQueued
                ApiProjectState.Idle -> RemoteStateIdle
                ApiProjectState.Uploading -> RemoteStateUploading(remoteProject.progress)
                ApiProjectState.Defaults -> RemoteStateDefaults
            }

            var changed = false

            try {
                // After remote state changes were processed, a local Uploading state is kept when
                // the remote reports Queued or Idle.
                val dismissRemoteStateChanges = processedRemoteStateChanges &&
                        pd.remoteState is RemoteStateUploading &&
                        remoteState in listOf(RemoteStateQueued, RemoteStateIdle)

                if (!dismissRemoteStateChanges && pd.remoteState != remoteState) {
                    localProject.displayName
                    remoteState.toString()

                    // Flag the project when it moves from uploading to queued
                    if (pd.remoteState is RemoteStateUploading && remoteState == RemoteStateQueued) {
                        localProject.exportCompleted = true
                    }

                    localProject.remoteState = remoteState
                    changed = true
                }

                // A missing shareBuild counts as 0, so the link is updated unless shareBuild is
                // 159 or higher.
                if (localProject.exportLink != newSketchfabLink &&
                    (pd.shareBuild
                        ?: 0) < 159
                ) {
                    // Sketchfab link does not match
                    localProject.displayName

                    localProject.exportLink = newSketchfabLink
                    localProject.exportLinkDate = Date()
                    changed = true
                }
            } finally {
                // Changes made before an exception are still flushed, and unchanged projects are
                // never written.
                if (changed) {
                    localProject.flushChanges()
                }
            }

            // check for model download
            ProjectUtils.startDownloadIfNeeded(context, localProject, weak = false)
        }
    }


    /**
     * Downloading, Sharing and Uploading states are cleared when no matching worker is active, so
     * a state left behind by finished work does not stick.
     */
    suspend fun processLocalProject(project: LocalProject) {
        val state = project.projectData.localState ?: return

        when (state) {
            is DownloadingState -> {
                val hasWork = ProjectWorkerBase.isProjectWorkActive(
                    "downloadModel",
                    context,
                    project
                )
                if (!hasWork) {
                    project.displayName
                    project.projectData.localState.toString()

                    project.localState = null
                    project.flushChanges()
                }
            }
            is SharingState -> {
                val hasWork = ProjectWorkerBase.isProjectWorkActive(
                    "shareModel",
                    context,
                    project
                )
                if (!hasWork) {
                    project.displayName
                    project.projectData.localState.toString()

                    project.localState = null
                    project.flushChanges()
                }
            }
            is Uploading -> {
                val hasWork = ProjectWorkerBase.isProjectWorkActive(
                    "uploadProject",
                    context,
                    project
                )
                if (!hasWork) {
                    project.displayName
                    project.projectData.localState.toString()

                    project.localState = null
                    project.flushChanges()
                }
            }
            else -> {}
        }
    }
}
