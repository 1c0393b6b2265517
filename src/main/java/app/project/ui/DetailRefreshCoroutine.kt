/*
 * Starts the project download if one is needed. On a refresh, it also updates the activity's data
 * usage state.
 */
package app.project.ui

import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.startDownloadIfNeeded
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope

internal class DetailRefreshCoroutine(private val project: LocalProject,private val activity: ProjectDetailActivity,private val refresh: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
                startDownloadIfNeeded(activity.applicationContext, project, refresh)
                if (refresh) {
                    val job: Job? = activity.dataUsageJob
                    // This is true when the job is null or no longer active. The update is skipped
                    // only while a job is still running.
                    if (job?.isActive != true) {
                        activity.updateDataUsageState()
                    }
                }

    }
}
