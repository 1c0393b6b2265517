package com.evrivel.realityscan.project

import android.content.Intent
import app.core2.ActivityHost
import app.project.ui.ProjectInput2
import com.google.android.gms.internal.mlkit_vision_face_bundled.pa_2

class ProjectShareContract : pa_2<ProjectInput2, ProjectShareActivity.Output>() {
    /**
     * These keys must match the ones ProjectShareActivity reads. A parent_id other than 1 or 2
     * makes it throw in onCreate.
     */
    override fun a(context: ActivityHost, input: ProjectInput2): Intent =
        Intent(context, ProjectShareActivity::class.java)
            .putExtra("ProjectShareActivity.project_id", input.projectId)
            .putExtra("ProjectShareActivity.parent_name", input.parentName)
            .putExtra("ProjectShareActivity.parent_id", input.parentId)

    /**
     * Only code 1 counts as Shared. Cancelling or any other code yields None.
     */
    override fun c(intent: Intent?, resultCode: Int): ProjectShareActivity.Output = when (resultCode) {
        1 -> ProjectShareActivity.Output.Shared
        else -> ProjectShareActivity.Output.None
    }
}
