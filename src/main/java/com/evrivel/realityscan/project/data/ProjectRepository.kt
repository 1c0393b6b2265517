/*
 * Holds the project list in memory, loaded lazily by a cleanup pass over the project folders. This
 * class reads and changes the list only under the mutex. Creation builds files before locking.
 * Removal updates the list, then deletes on IO. Loaded projects initialize in the background.
 */
package com.evrivel.realityscan.project.data

import android.content.Context
import app.onboarding.appScope
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Coroutine-backed project management (list, create, remove). */
class ProjectRepository(private val app: Context) {

    private val mutex = Mutex()
    /**
     * Null means not loaded yet.
     */
    private var projects: MutableList<LocalProject>? = null

    suspend fun createProject(projectName: String, projectType: ProjectCreator): LocalProject {
        val parent = withContext(Dispatchers.IO) {
            // Never empty, because the internal folder is always listed. The external folder comes
            // first when present.
            getProjectFolders().first()
        }
        val proj = LocalProject.DEFAULT_HELPER.createProject(
            File(parent, "${UUID.randomUUID()}.local"),
            projectName,
            projectType,
        )
        proj.initialize()
        mutex.withLock {
            loadProjects()
            // Pick a new id until it no longer collides with a loaded project.
            while (projects?.any { it.uuid == proj.uuid } == true) {
                proj.setId("${UUID.randomUUID()}.local", false)
            }
            // Index 0 keeps the newest project at the front.
            projects?.add(0, proj)
        }
        return proj
    }

    suspend fun removeInvalidProjects() {
        // Works on a snapshot, so each removal takes the lock separately.
        val invalid = copyProjects().filter { !it.hasCaptures() }
        for (p in invalid) {
            removeProject(p)
        }
    }

    suspend fun removeProject(proj: LocalProject) {
        mutex.withLock {
            loadProjects()
            projects?.remove(proj)
        }
        withContext(Dispatchers.IO) {
            deleteProjectFiles(proj)
        }
    }

    suspend fun findProjectById(id: String): LocalProject? {
        val proj = mutex.withLock {
            loadProjects()
            projects?.find { it.projectData.id == id }
        }
        // Runs outside the lock.
        proj?.initialize()
        return proj
    }

    suspend fun copyProjects(): MutableList<LocalProject> {
        return mutex.withLock {
            loadProjects()
            // Returns a copy, so callers cannot change the cached list.
            projects?.toMutableList() ?: ArrayList()
        }
    }

    fun getProjectFolders(): List<File> {
        return listOfNotNull(
            app.getExternalFilesDir("projects"),
            File(app.filesDir, "projects").apply { mkdirs() },
        ).distinct()
    }

    suspend fun loadProjects() {
        // This method does not lock. Callers here hold the mutex, so the load runs once.
        if (projects != null) return
        val activeProjects = withContext(Dispatchers.IO) {
            ProjectCleanupLambda(this@ProjectRepository).cleanUpProjects()
        }
        projects = activeProjects

        // Copied so later list edits do not affect the background loop.
        val actives = ArrayList(activeProjects)
        appScope.launch {
            ProjectLoadCoroutine().initializeAll(actives)
        }
    }

    private suspend fun deleteProjectFiles(proj: LocalProject) {
        // The marker left by markForDeletion makes the next load finish the job if the delete is
        // cut short.
        markForDeletion(proj)
        proj.delete()
    }
}
