package com.evrivel.realityscan.project

import android.content.Intent
import app.core2.ActivityHost
import app.project.ui.ProjectIdsInput
import com.google.android.gms.internal.mlkit_vision_face_bundled.pa_2

class ProjectProcessContract : pa_2<ProjectIdsInput, ProjectProcessActivity.Output>() {
    /**
     * putStringArrayListExtra requires an ArrayList, so the ids are copied into one.
     */
    override fun a(context: ActivityHost, input: ProjectIdsInput): Intent =
        Intent(context, ProjectProcessActivity::class.java).putStringArrayListExtra(
            "ProjectProcessActivity.project_ids",
            ArrayList(input.projectIds)
        )

    /**
     * Code 1 maps to Processed and 2 to ProcessLater. RESULT_OK (-1), RESULT_CANCELED (0) and any
     * other code map to None.
     */
    override fun c(intent: Intent?, resultCode: Int): ProjectProcessActivity.Output = when (resultCode) {
        1 -> ProjectProcessActivity.Output.Processed
        2 -> ProjectProcessActivity.Output.ProcessLater
        else -> ProjectProcessActivity.Output.None
    }
}
