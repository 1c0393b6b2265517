package app.arcamera

import android.content.Intent
import app.core2.ActivityHost
import app.scan.ScanArgs
import com.evrivel.realityscan.scan.ScanBaseActivity
import com.evrivel.realityscan.scan.pro.ScanProActivity
import com.google.android.gms.internal.mlkit_vision_face_bundled.kb_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.pa_2
import kotlin.reflect.KClass

/**
 * [pa_2] that starts a scan activity with [ScanArgs] and maps its result code
 * to [ScanBaseActivity.Output].
 */
internal class ScanActivityContract(
    private val activityClass: KClass<*>
) : pa_2() {

    /**
     * Without an argument the contract launches ScanProActivity.
     */
    constructor() : this(ScanProActivity::class)

    override fun a(context: ActivityHost, input: Any?): Intent {
        val args = input as ScanArgs
        return Intent(context, kb_2.a(activityClass)).apply {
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
    override fun c(intent: Intent?, resultCode: Int): Any? = when (resultCode) {
        1 -> ScanBaseActivity.Output.Processed
        2 -> ScanBaseActivity.Output.DraftSaved
        else -> ScanBaseActivity.Output.None
    }

}
