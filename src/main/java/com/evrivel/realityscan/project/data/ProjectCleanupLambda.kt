/*
 * Scans the repository's project folders for project directories, deletes those carrying a marker,
 * loads the rest and returns them sorted; it also ranks roots by usable space. Every method asks
 * the repository for its folders again, so each result follows the current list.
 */
package com.evrivel.realityscan.project.data

import android.util.Log
import java.io.File
import java.io.IOException

class ProjectCleanupLambda(
    internal val roots: ProjectRepository,
) {
    suspend fun findRootWithMostSpace(): File {
        val folders = roots.getProjectFolders()
        // An empty folder list throws instead of returning null; on a tie, the first folder with
        // that space wins.
        return folders.maxByOrNull { it.usableSpace } ?: throw NoSuchElementException()
    }

    suspend fun hasRootWithSpace(): Boolean {
        val folders = roots.getProjectFolders()
        // The threshold is 100 MiB (104,857,600 bytes), compared as a Long against usableSpace.
        return folders.any { it.usableSpace > 100 * 1024 * 1024L }
    }

    suspend fun cleanUpProjects(): MutableList<LocalProject> {
        val projectPaths = ArrayList<File>()
        for (root in roots.getProjectFolders()) {
            // listFiles gives null for a missing or unreadable root, and orEmpty turns that into
            // no projects.
            projectPaths.addAll(root.listFiles(KindFileFilter(0))?.toList().orEmpty())
        }
        val loaded = ArrayList<LocalProject>()
        for (path in projectPaths) {
            // A ".delete" marker file flags a project folder for removal.
            val marker = File(path, ".delete").exists()
            // Marked folders are never loaded, and an IOException is logged and that folder
            // skipped so the scan continues.
            val project = if (marker) null else try {
                LocalProjectOperations.loadProject(path)
            } catch (error: IOException) {
                Log.e("ProjectManager", "Failed to load project", error)
                null
            }
            if (marker) {
                Log.i("ProjectManager", "Deleting project folder $path")
                if (!path.deleteRecursively()) Log.e("ProjectManager", "Failed to delete project folder $path")
            }
            if (project != null) loaded.add(project)
        }
        val result = loaded.toMutableList()
        if (result.size > 1) {
            result.sortWith(ProjectStateComparator())
        }
        return result
    }
}
