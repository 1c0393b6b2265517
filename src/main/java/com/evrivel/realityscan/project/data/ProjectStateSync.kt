/*
 * Reconciles locally stored projects with their server state. syncProjects first clears stale
 * local transfer states through processLocalProject. It then fetches the synced projects from the
 * API by id and maps each remote state onto a local state object. From that it updates the state,
 * the outdated-model flag and the export link, flushes only the projects that changed, and checks
 * whether a model download is needed.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import android.util.Log
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.ApiProjectState
import app.onboarding.getApi
import app.capture2.UnmetPolicyException
import com.evrivel.realityscan.api.MaintenanceModeException
import java.util.Date

class ProjectStateSync(val context: Context) {

    /**
     * Unsynced projects are ignored entirely; processedRemoteStateChanges decides whether a local
     * Finalizing state may be overwritten by a remote Complete or Active report.
     */
    suspend fun syncProjects(
        localProjects: Collection<LocalProject>,
        processedRemoteStateChanges: Boolean
    ) {
        // reconcile with local states
        val syncedProjects =
            localProjects.filter { it.synced }
        // This runs before the remote fetch, so stale local transfer states are cleared even if
        // the request later fails.
        syncedProjects.forEach {
            processLocalProject(it)
        }

        // If two projects share an id, only the last one is kept and updated.
        val projectsToLookUp = syncedProjects.associateBy {
            it.projectData.id
        }

        // With no synced projects, no API call is made.
        if (projectsToLookUp.isEmpty()) {
            return
        }

        val projectIds = projectsToLookUp.values.joinToString {
            it.projectData.id
        }

        // Account policy and maintenance errors go to the caller. Any other ApiException is logged and the
        // whole sync ends with no remote changes applied.
        val remoteProjects = try {
            context.getApi().listProjects(projectsToLookUp.keys)
        } catch (e: UnmetPolicyException) {
            throw e
        } catch (e: MaintenanceModeException) {
            throw e
        } catch (e: ApiException) {
            Log.e("ProjectStateSync", "Failed to load projects from remote", e)
            return
        }


        for (remoteProject in remoteProjects) {
            // Remote entries that match no requested id are skipped.
            val localProject = projectsToLookUp[remoteProject.id] ?: continue

            val pd = localProject.projectData

            val newSketchfabLink = remoteProject.exportLink
            // Each API state maps to one local state, and only Finalizing carries the remote
            // progress.
            val remoteState = when (remoteProject.state) {
                ApiProjectState.Finalized -> CompleteState
                ApiProjectState.Active -> ActiveState
                ApiProjectState.Finalizing -> FinalizingState(remoteProject.progress)
                ApiProjectState.Failed -> FailedState
            }

            var changed = false

            try {
                // After remote state changes were processed, a Finalizing state is kept when the
                // remote reports Complete or Active.
                val dismissRemoteStateChanges = processedRemoteStateChanges &&
                        pd.remoteState is FinalizingState &&
                        remoteState in listOf(CompleteState, ActiveState)

                // Example: local Finalizing with remote Complete and processedRemoteStateChanges
                // false updates the state and marks the model outdated; with
                // processedRemoteStateChanges true, nothing here changes.
                if (!dismissRemoteStateChanges && pd.remoteState != remoteState) {
                    localProject.displayName
                    remoteState.toString()

                    // A project that finishes processing has a newer model than the local one
                    if (pd.remoteState is FinalizingState && remoteState == CompleteState) {
                        localProject.isModelOutdated = true
                    }

                    localProject.remoteState = remoteState
                    changed = true
                }

                // The link is replaced only when it differs and shareBuild is below 159; a null
                // shareBuild counts as 0 and so always allows the update.
                if (localProject.exportLink != newSketchfabLink &&
                    (pd.shareBuild
                        ?: 0) < 159
                ) {
                    // Sketchfab link does not match
                    localProject.displayName

                    localProject.exportLink = newSketchfabLink
                    // The update time is recorded together with the new link.
                    localProject.lastSketchfabPublishTimestamp = Date()
                    changed = true
                }
            } finally {
                // Running from finally persists assignments made before an exception, and the
                // flush is skipped when nothing changed.
                if (changed) {
                    localProject.flushChanges()
                }
            }

            // check for model download
            startDownloadIfNeeded(context, localProject, false)
        }
    }


    /**
     * Clears a Downloading, Sharing or Uploading local state when no work is active under the
     * matching name, then writes the change; all other states are left as they are.
     */
    suspend fun processLocalProject(project: LocalProject) {
        val state = project.projectData.localState ?: return

        when (state) {
            is DownloadingState -> {
                // Example: a project still in DownloadingState with no active downloadModel work
                // gets a null local state, which is then flushed.
                val hasWork = LocalProject.DEFAULT_HELPER.isWorkActive(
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
                val hasWork = LocalProject.DEFAULT_HELPER.isWorkActive(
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
                val hasWork = LocalProject.DEFAULT_HELPER.isWorkActive(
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
