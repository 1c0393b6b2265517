package app.project.ui

import androidx.activity.result.ActivityResultCallback
import com.evrivel.realityscan.project.ProjectListActivity
import app.scan.ScanBaseActivity.Output

/** Hands scan results to [ProjectListActivity.handleOutput]. */
internal class ScanCompletedCallback(
        private val activity: ProjectListActivity,
        private val caseId: Int,): ActivityResultCallback<Output>  {
        /**
         * caseId is ignored. Every result goes to handleOutput.
         */
        override fun onActivityResult(result: Output){
                    activity.handleOutput(result) }}
