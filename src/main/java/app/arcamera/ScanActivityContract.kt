package app.arcamera

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.scan.ScanArgs
import app.scan.ScanBaseActivity.Output

/**
 * [ActivityResultContract] that starts a scan activity with [ScanArgs] and maps its result code
 * to [Output]. The activity is named by class name (the pro screen is not in the build yet).
 */
internal class ScanActivityContract(
    private val activityClass: String
) : ActivityResultContract<ScanArgs, Output>() {

    /**
     * Without an argument the contract launches ScanProActivity.
     */
    constructor() : this("com.evrivel.realityscan.scan.pro.ScanProActivity")

    override fun createIntent(context: Context, input: ScanArgs): Intent {
        val args = input
        return Intent().setClassName(context, activityClass).apply {
            putExtra("ScanBaseActivity.parent_name", args.parentName)
            putExtra("ScanBaseActivity.force_capture", args.forceCapture)
            putExtra("ScanBaseActivity.use_masks", args.useMasks)
            // The project id extra is only written when present, so the scan activity sees it
            // absent rather than null.
            args.projectId?.let { putExtra("ScanBaseActivity.project_id", it) }
        }
    }

    /**
     * Only codes 1 and 2 carry meaning; the platform's OK (-1) and cancel (0) codes both map to
     * None, and the intent is never read.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Output = when (resultCode) {
        1 -> Output.Processed
        2 -> Output.DraftSaved
        else -> Output.None
    }

}
