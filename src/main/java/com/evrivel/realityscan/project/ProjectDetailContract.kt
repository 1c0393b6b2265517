/*
 * Opens ProjectDetailActivity with the project id as an extra and maps the code the detail screen
 * returns to an Output value. Any code other than 1 or 2, including a cancelled result, becomes
 * None.
 */
package com.evrivel.realityscan.project

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.project.ui.ProjectInput

class ProjectDetailContract : ActivityResultContract<ProjectInput, ProjectDetailContract.Output>() {
    /** What the detail screen reports back (its result codes 1 and 2). */
    enum class Output {
        None,
        Shared,
        Deleted,
    }

    override fun createIntent(context: Context, input: ProjectInput): Intent =
        Intent(context, ProjectDetailActivity::class.java).putExtra("ProjectDetailActivity.project_id", input.projectId)

    override fun parseResult(resultCode: Int, intent: Intent?): Output = when (resultCode) {
        1 -> Output.Shared
        2 -> Output.Deleted
        else -> Output.None
    }
}
