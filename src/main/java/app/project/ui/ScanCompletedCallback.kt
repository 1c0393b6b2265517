package app.project.ui

import androidx.activity.result.ActivityResultCallback
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.scan.ScanBaseActivity.Output

/** Hands scan results to [ProjectListActivity.onScanCompleted]. */
internal class ScanCompletedCallback(
        private val activity: ProjectListActivity,
        private val caseId: Int,): ActivityResultCallback<Output>  {
        /**
         * caseId is ignored. Every result goes to onScanCompleted.
         */
        override fun onActivityResult(result: Output){
                    activity.onScanCompleted(result) }}
