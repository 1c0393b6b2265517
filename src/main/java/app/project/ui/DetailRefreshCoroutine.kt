package app.project.ui

import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.LocalProject
import room.invalidation.ConnectionProvider2
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import app.ui.ProjectUtils

internal class DetailRefreshCoroutine(private val project: LocalProject,private val activity: ProjectDetailActivity,private val refresh: Boolean) : suspend (CoroutineScope) -> Unit {
    /**
     * The download check runs on every call, whether refresh is true or false.
     */
    override suspend fun invoke(scope: CoroutineScope) {
                ProjectUtils.startDownloadIfNeeded(
                    activity.applicationContext,
                    project,
                    refresh
                )
                if (refresh) {
                    val job: Job? = activity.dataUsageJob
                    // A null job counts as not active. A new data-usage update starts only when
                    // none is still running, so calls never overlap.
                    if (job?.isActive != true) {
                        activity.updateDataUsageState()
                    }
                }

    }
}

/** Runs [block] through [ConnectionProvider2.registerNetworkConstraint] and returns its result. */
internal class NetworkConstraintCoroutine(
    private val block: (Any?) -> Any?,
    private val provider: ConnectionProvider2,
    private val refresh: Boolean
) : suspend (CoroutineScope) -> Any? {
    /**
     * Whatever registerNetworkConstraint returns is passed straight back.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        provider.registerNetworkConstraint(refresh) { block(it) }
}
