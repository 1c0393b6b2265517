/*
 * Runs one of twelve indexed actions of the project detail screen, picked by the index given at
 * construction, as a suspending call; any other index falls to the default branch. Some actions
 * wait before changing screen state, some pass work to the render context's executeWithJob, which
 * here may run this class or ProjectDetailTask with fixed indices, and some drive the undo
 * manager. All state read or written lives on the activity passed in.
 */
package app.project.ui

import android.util.Log
import app.dravitix.DeleteOperation
import com.evrivel.realityscan.R
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.google.android.gms.internal.mlkit_vision_face_bundled.d1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.mf_2
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

internal class ProjectDetailTask2(private val activity: ProjectDetailActivity, private val taskIndex: Int) {
    public suspend fun run() {
        when (taskIndex) {
            0 -> {
                // The message is cleared only after three seconds; if the coroutine is cancelled
                // during the delay, the clearing never happens.
                delay(3.seconds)
                activity.state.statusMessage = ""
            }

            1 -> {
                // Showing the indicator only after 250 ms means a cancellation within that time
                // keeps it hidden.
                delay(250.milliseconds)
                activity.state.modelOperationProgressVisible = true
            }

            2 -> {
                val storedBox = activity.localProject?.boundingBox
                // This return comes before the stored-box check, so without a model source even a
                // stored box is not applied.
                val localModel = activity.localProject?.modelSource ?: return

                // A stored bounding box is applied directly; otherwise it is read from the model file
                if (storedBox != null) {
                    activity.applyBoundingBoxShape(storedBox)
                    return
                }

                val box = localModel.runWithFile { loadProjectFile(it, activity) }

                // A box read from the model file is stored locally only, without syncing to the
                // cloud, and shown as the stored one is.
                activity.localProject?.storeBoundingBox(box, syncToCloud = false)
                activity.applyBoundingBoxShape(box)
            }

            3 -> {
                activity.renderContext.executeWithJob { ProjectDetailTask(activity, 1).run() }
            }

            4 -> {
                try {
                    val model = activity.localProject?.modelSource
                    val loaded =
                        model?.runWithFile<GltfModel?> { renderModelFile(it, activity) }

                    // The count becomes null when there is no model source or nothing was loaded.
                    activity.state.modelPolygonCount = loaded?.let { mf_2.b(it) }
                } catch (e: Exception) {
                    // Rethrows if the coroutine was cancelled, so cancellation is not logged or
                    // shown as a load error.
                    coroutineContext.ensureActive()
                    Log.e("ProjectDetailActivity", "Failed to load model", e)
                    val notice = d1_2.a(activity.binding.root)
                    notice.setAnchorView(activity.panelSwitcher.selectedPanel)
                    notice.setMessageRes(R.string.projectDetail_error_load)
                    notice.show()
                }
            }

            5 -> {
                activity.renderContext.executeWithJob { activity.rendering.updateCamera() }
            }

            6 -> {
                activity.checkBackendStatus()
            }

            7 -> {
                activity.rendering.gizmoRenderer.loadCube(activity)
            }

            8 -> {
                // Index 7 loads the gizmo cube; here it runs through the render context instead of
                // directly.
                activity.renderContext.executeWithJob { ProjectDetailTask2(activity, taskIndex = 7).run() }
            }

            // 9 is the delete of the selection (the button needs a selection) and 10 the redo.
            9 -> {
                // With no undo manager, the ?. call skips recording.
                activity.undoManager?.recordOperation(DeleteOperation())
            }

            10 -> {
                activity.undoManager?.redo()
            }

            11 -> {
                activity.undoManager?.undo()
            }

            else -> {
                activity.renderContext.executeWithJob { ProjectDetailTask(activity, 5).run() }
            }
        }
    }
}
