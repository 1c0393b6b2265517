package com.evrivel.realityscan.project

import android.content.Intent
import app.core2.ActivityHost
import app.project.ui.ProjectInput
import com.google.android.gms.internal.mlkit_vision_face_bundled.pa_2

/**
 * The extra key must match the one ProjectDetailActivity reads.
 */
class ProjectDetailContract : pa_2<ProjectInput, ProjectDetailActivity.Output>() {
    override fun a(context: ActivityHost, input: ProjectInput): Intent =
        Intent(context, ProjectDetailActivity::class.java).putExtra("ProjectDetailActivity.project_id", input.projectId)

    /**
     * Code 1 maps to Shared and 2 to Deleted. Anything else, including RESULT_OK (-1) and
     * RESULT_CANCELED (0), maps to None.
     */
    override fun c(intent: Intent?, resultCode: Int): ProjectDetailActivity.Output = when (resultCode) {
        1 -> ProjectDetailActivity.Output.Shared
        2 -> ProjectDetailActivity.Output.Deleted
        else -> ProjectDetailActivity.Output.None
    }
}
