/*
 * Builds one analytics event for a model sent for finalisation and submits it through the
 * analytics instance reached from the finalizer's context. report counts the captures and sums
 * their image file sizes. It maps the project's three finalisation settings onto analytics
 * parameter values and checks whether the model file exists. An IOException is logged rather than
 * propagated. A setting outside the two handled values of a mapping throws
 * NoWhenBranchMatchedException, which is not caught.
 */
package app.capture2

import android.util.Log
import app.capture.ProjectFinalizer
import app.onboarding.getAnalytics
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.project.data.FinalisationMeshFiltering
import com.evrivel.realityscan.project.data.FinalisationMeshResolution
import com.evrivel.realityscan.project.data.FinalisationTextureRes
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import java.io.IOException

/**
 * Gathers and sends model finalization analytics.
 *
 * @property captures List of captures to include in analytics.
 * @property context Finalizer whose context provides the analytics instance.
 * @property project Project manager containing finalization parameters.
 */
class ModelFinalisationAnalytics(
	private val captures: List<Capture>,
	private val context: ProjectFinalizer,
	private val project: LocalProject,
) {

	/**
	 * Submits the `ModelSentForFinalisation` event; an [IOException] is logged instead of thrown.
	 */
	suspend fun report() = try {
		val numImages = captures.size
		val numAligned = captures.count { it.alignStatus == CaptureAlign.Success }
		val numAutoCaptures = captures.count{it.capture.autoCapture == true}
		// Manual captures are all those not flagged autoCapture true, so a null flag counts as
		// manual; for example, 10 captures with 6 auto give 4 manual.
		val numManualCaptures = captures.size - numAutoCaptures
		// File.length returns 0 for a missing file, so absent images add nothing to this byte
		// total.
		val imageSizes = captures.sumOf { it.imageFile.length() }
		// A project without a name is reported with empty notes.
		val notes = project.name ?: ""
		val meshRes = when (project.finalisationParams.meshResolution) {
			FinalisationMeshResolution.Normal -> AParam.MeshResolution.Normal
			FinalisationMeshResolution.High ->  AParam.MeshResolution.High
			else -> throw NoWhenBranchMatchedException()
		}
		val meshFilt = when (project.finalisationParams.meshFiltering) {
			FinalisationMeshFiltering.Smooth -> AParam.MeshFiltering.Smooth
			FinalisationMeshFiltering.Detailed -> AParam.MeshFiltering.Detailed
			else -> throw NoWhenBranchMatchedException()
		}
		val texRes = when (project.finalisationParams.textureRes) {
			FinalisationTextureRes.FourK -> AParam.TextureResolution.FourK
			FinalisationTextureRes.EightK -> AParam.TextureResolution.EightK
			else -> throw NoWhenBranchMatchedException()
		}
		// This is true only when the model file already exists on disk at the moment of reporting.
		val saveRaw = project.modelFile.exists()
		context.context.getAnalytics().submitEvent(
			AEvent.ModelSentForFinalisation(
				numImages,
				numAligned,
				numAutoCaptures,
				numManualCaptures,
				imageSizes,
				notes,
				meshRes,
				meshFilt,
				texRes,
				saveRaw
			)
		)
	} catch (e: IOException) {
		// Only IOException is caught here; other exceptions from the mappings or the submit call
		// propagate to the caller.
		Log.e("ModelFinalization", "Failed to create analytics request", e)
	}
}
