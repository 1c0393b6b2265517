/*
 * Starts server reconstruction for a synced local project. It opens an asset-cache API session for
 * the project and waits for it to be ready. It then sends the synced active captures with
 * reconstruction settings and an optional manual bounding box, and reports analytics. The client
 * is released on every path, and ApiException becomes ProjectStateException.
 */
package app.capture

import android.content.Context
import app.capture2.BoundingBoxConverter
import app.capture2.ModelFinalisationAnalytics
import app.onboarding.getApi
import app.onboarding.getPrefs
import app.ui.toReconstructionParams
import app.ui.toSnapshotData
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.ProjectCreator
import com.evrivel.realityscan.project.data.ProjectStateSync
import g0.ProjectStateException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ProjectFinalizer(val context: Context) {

    suspend fun finalizeProject(proj: LocalProject) {
        if (!proj.synced) {
            throw ProjectStateException("Trying to finalize NOT synced project ${proj.id}")
        }
        try {
            val client = context.getApi().createAssetCache(proj.id)
            var i = 0
            try {
                client.connect()
                // Wait up to 60 seconds for the API session to become ready
                while (!client.ready && i < 60) {
                    i++
                    delay(1.seconds)
                }
                // After 60 one-second waits the loop stops, so a client that is still not ready
                // means about a minute has passed.
                if (!client.ready) {
                    throw ProjectStateException("Timed out waiting for the API session to be ready")
                }
                // Guards against sending captures to a session whose id differs from the
                // project's.
                if (client.sessionId != proj.id) {
                    throw ProjectStateException("Trying to finalize project ${proj.id} with NOT matching api session id (${client.sessionId})")
                }

                // Unsynced captures are dropped; if none remain, finalizing fails before
                // reconstruction is requested.
                val captures = proj.getActiveCaptures().filter { it.capture.synced }
                if (captures.isEmpty()) {
                    throw ProjectStateException("No captures to finalize for project ${proj.id}")
                }

                val bbox = if (proj.hasManualBox()) {
                    withContext(Dispatchers.IO) { BoundingBoxConverter.readBoundingBox(proj.manualBoxFile) }
                } else null


                if (!client.startReconstruction(
                        captures.map {
                            it.toSnapshotData()
                        }, proj.toReconstructionParams(), bbox,
                        proj.creator == ProjectCreator.ArMode,
                        context.getPrefs().mosaicingTexturing,
                        context.getPrefs().featureDetectionQualityHigh
                    )
                )
                    // A false result only triggers a project resync and does not throw, so
                    // analytics still run.
                    ProjectStateSync(context).syncProjects(listOf(proj), false)
                withContext(Dispatchers.IO) {
                    ModelFinalisationAnalytics(captures, this@ProjectFinalizer, proj).report()
                }
            } finally {
                // Runs on success and on every exception, including the timeout and session-id
                // checks.
                client.release()
            }
        } catch (t: ApiException) {
            // Only ApiException is wrapped; ProjectStateException from the checks propagates
            // unchanged.
            throw ProjectStateException("Finalize model failed", t)
        }
    }
}
