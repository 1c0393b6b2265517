package app.project.ui

import app.ui.ImageExporter
import app.scan.ScanBaseActivity
import com.evrivel.realityscan.project.ProjectListActivity

/**
 * Suspending calls into [ImageExporter.signOut] for the project list and
 * scan screens.
 */
class DelayedCall {
    /**
     * No delay happens here; delayMillis is passed unchanged to signOut.
     */
    suspend fun run(target: ProjectListActivity, delayMillis: Int) {
        ImageExporter.signOut(target, delayMillis)
    }

    /** Same call for the scan screen. */
    suspend fun runScan(target: ScanBaseActivity, delayMillis: Int) {
        ImageExporter.signOut(target, delayMillis)
    }
}
