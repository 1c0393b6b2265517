/*
 * Opens ProjectProcessActivity with a list of project ids and maps its result code back: 1 is
 * Processed, 2 is ProcessLater and anything else is None.
 */
package com.evrivel.realityscan.project

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.project.ui.ProjectIdsInput

class ProjectProcessContract : ActivityResultContract<ProjectIdsInput, ProjectProcessContract.Output>() {
    /** What the process screen reports back. */
    enum class Output {
        None, Processed, ProcessLater
    }

    /**
     * The ids are copied into an ArrayList because putStringArrayListExtra accepts only that type,
     * so any string collection in the input works.
     */
    override fun createIntent(context: Context, input: ProjectIdsInput): Intent =
        Intent(context, ProjectProcessActivity::class.java).putStringArrayListExtra(
            "ProjectProcessActivity.project_ids",
            ArrayList(input.projectIds)
        )

    override fun parseResult(resultCode: Int, intent: Intent?): Output = when (resultCode) {
        1 -> Output.Processed
        2 -> Output.ProcessLater
        else -> Output.None
    }
}
