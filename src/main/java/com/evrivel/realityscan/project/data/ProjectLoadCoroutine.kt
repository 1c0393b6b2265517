/*
 * Initializes every given project one at a time, in list order.
 */
package com.evrivel.realityscan.project.data

internal class ProjectLoadCoroutine {

    suspend fun initializeAll(projects: ArrayList<LocalProject>) {
        for (project in projects) project.initialize()
    }
}
