/*
 * Builds the intent that opens ProjectShareActivity with the project id, parent name and parent
 * id, and reads its result back, where only code 1 counts as Shared.
 */
package com.evrivel.realityscan.project

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.project.ui.ProjectInput2

class ProjectShareContract : ActivityResultContract<ProjectInput2, ProjectShareContract.Output>() {
    /** What the share screen reports back. */
    enum class Output {
        None, Shared
    }

    override fun createIntent(context: Context, input: ProjectInput2): Intent =
        Intent(context, ProjectShareActivity::class.java)
            .putExtra("ProjectShareActivity.project_id", input.projectId)
            .putExtra("ProjectShareActivity.parent_name", input.parentName)
            .putExtra("ProjectShareActivity.parent_id", input.parentId)

    override fun parseResult(resultCode: Int, intent: Intent?): Output = when (resultCode) {
        1 -> Output.Shared
        else -> Output.None
    }
}
