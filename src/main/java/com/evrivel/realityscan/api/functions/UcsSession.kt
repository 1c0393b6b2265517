/*
 * Session record that converts itself into a project summary by mapping its state string,
 * averaging progress over its newest job group, and picking the latest export link.
 */
package com.evrivel.realityscan.api.functions

import app.capture2.ProjectSummary
import com.evrivel.realityscan.api.ApiProjectState
import java.util.Date

internal data class UcsSession(
    val id: String,
    val created: Date,
    val state: String?,
    val sketchfabExports: List<SketchfabExport>,
    val ucsJobs: List<UcsJob>
) {
    fun toProject(): ProjectSummary {

        // A missing state counts as Active, and any unrecognised non-null state maps to Failed.
        val projectState = when(state) {
            "finalizing" -> ApiProjectState.Finalizing
            "active" -> ApiProjectState.Active
            "finalized" -> ApiProjectState.Finalized
            null -> ApiProjectState.Active
            else -> ApiProjectState.Failed
        }

        val mostRecentJob = ucsJobs.maxByOrNull { it.created }

        // Jobs created within 10 seconds before the most recent job count as one group
        val mostRecentGroupJobs = ucsJobs.filter { job -> job.created.time >= (mostRecentJob?.created?.time ?: 0L) - 10000 }

        // Progress exists only if some grouped job is non-active or reports progress; non-active
        // jobs count as 1 and active jobs as their progress or 0, so an active job at 0.4 plus a
        // finalized one gives 0.7. With no jobs the group is empty, so this yields null without
        // dividing by zero.
        val progress = if (mostRecentGroupJobs.any { it.state != "active"  || it.progress != null }) {
            mostRecentGroupJobs.map { when (it.state) {
                "active" -> it.progress ?: 0f
                else -> 1f
            }}.sum() / mostRecentGroupJobs.size } else {
            null
        }

        // Progress is kept only while Finalizing.
        return ProjectSummary(
            id,
            created,
            projectState,
            if (projectState == ApiProjectState.Finalizing) progress else null,
            sketchfabExports.maxByOrNull { it.created }?.sketchfabLink
        )
    }
}
