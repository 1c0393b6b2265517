/*
 * Loads the project's items and pairs each with its saved pose from the loaded project state and
 * its current pose read from the item. It then splits the items by whether either pose exists and
 * runs a ShowPoseGroupsTask with both groups on the viewer's GL runner.
 */
package app.ui

import com.evrivel.realityscan.project.data.LoadedProjectState
import com.evrivel.realityscan.project.data.ProjectItemSource
import com.evrivel.realityscan.project.data.ProjectState
import geometry.PoseRecordMapper
import kotlinx.coroutines.CoroutineScope
import mapping.SavedPoseMapper
import viewer.PoseViewer
import viewer.ShowPoseGroupsTask

internal class GroupPosesCoroutine(
    private val source: ProjectItemSource,
    private val viewer: PoseViewer,
    private val state: ProjectState,
) {
    suspend fun invoke(scope: CoroutineScope) {
        // state must be a LoadedProjectState, or this cast throws ClassCastException.
        val entries = source.loadItems().map { item ->
            val savedPose = (state as LoadedProjectState).savedPoses
                ?.get(item.info.id)
                ?.let { SavedPoseMapper.toPose(it) }
            val currentPose = item.loadPose()?.let { PoseRecordMapper.toPose(it) }
            Triple(item, savedPose, currentPose)
        }
        // Split into items that have any pose and items that have none
        val groups = entries.groupBy { it.second != null || it.third != null }
        viewer.glRunner().execute(ShowPoseGroupsTask(groups, viewer, null))
    }
}
