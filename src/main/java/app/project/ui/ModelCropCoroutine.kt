package app.project.ui

import android.util.Log
import app.analytics.convert
import app.decode.AlertDialogBuilder
import app.onboarding.getAnalytics
import com.evrivel.realityscan.R
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.analytics.AEvent
import com.evrivel.realityscan.util.analytics.AParam
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import geometry.EulerAngles
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal class ModelCropCoroutine(private val projectData: LocalProject, private val activity: ProjectDetailActivity) {

    suspend operator fun invoke() {
        try {
            val lastBox = projectData.commit()
            // Without a box from the renderer there is nothing to apply
            val renderBox: BoundingBox = activity.renderContext.executeWithJob(ProjectDetailTask(activity, null, 3)) ?: return
            // Only crop when the box was actually changed
            if (lastBox != renderBox) {
                // The stored box keeps shape, center and size but always has zero rotation, while
                // the crop task still receives the rotated renderBox.
                val croppedBox = BoundingBox(renderBox.shape, renderBox.center, renderBox.size, EulerAngles.ZERO)
                val croppedModel: GltfModel? =
                    projectData.modelRunner()?.submit(ModelCropTask(renderBox, projectData, activity, croppedBox, null))
                // This runs even when modelRunner() is null and no cropped model came back.
                projectData.updateBoundingBox(croppedBox, true)
                // The polygon count becomes null when no cropped model was returned.
                activity.state.modelPolygonCount = croppedModel?.let { mf_2.b(it) }
                getAnalytics(activity).submitEvent(AEvent.ModelCropping(AParam.CropShape.convert(renderBox.shape)))
            }
            // The box overlay is hidden on the unchanged path too, but not after an early return
            // or an exception.
            activity.state.showBoundingBox = false
            getAnalytics(activity).submitEvent(
                AEvent.CropboxModeLeave(
                    true,
                    renderBox != lastBox,
                    AParam.ScreenName.ProjectDetail,
                    false
                )
            )
        } catch (error: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so the catch below would never
            // handle it.
            h0_2.a().run {
                val freedMemory = Runtime.getRuntime()
                // Byte counts are divided by 1048576 and truncated, e.g. total 512 MB minus free
                // 128 MB logs allocated=384 MB.
                val memoryInfo = "allocated=${(freedMemory.totalMemory() - freedMemory.freeMemory()) / (1024L * 1024L)} MB, " +
                        "free=${freedMemory.freeMemory() / (1024L * 1024L)} MB, " + "max=${freedMemory.maxMemory() / (1024L * 1024L)} MB"
                log("Out of memory while cropping model ($memoryInfo)")
            }
            h0_2.a().recordException(error)
            AlertDialogBuilder(activity).apply {
                setTitle(R.string.scan_error_memoryTitle)
                setMessage(R.string.scan_error_memoryText)
                setPositiveButton(R.string.general_close, ProjectDetailClickListener(activity, 1))
                show()
            }
        } catch (error: Exception) {
            // Cancellation arrives as a CancellationException, which this catch would swallow;
            // ensureActive rethrows it so a cancelled job is not reported as a load failure.
            coroutineContext.ensureActive()
            Log.e("ProjectDetailActivity", "Failed to load and crop model", error)
            d1_2.a(activity.binding.root).apply {
                setAnchor(activity.panelSwitcher.selectedPanel)
                setMessageRes(R.string.projectDetail_error_load)
                show()
            }
        }
    }
}
