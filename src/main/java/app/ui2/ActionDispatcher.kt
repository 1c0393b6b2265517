/*
 * Routes a two-argument callback to one of ten handlers chosen by kind, with payload as the fixed
 * receiver and the two invoke arguments as the varying inputs. invoke casts payload and both
 * arguments to the types its handler expects, so a dispatcher built for a kind must be given a
 * matching payload and then called with matching arguments. The handlers forward panel drag
 * progress, upload progress, zoom taps, item taps, mesh selection and AR tracking changes. Kind 3
 * returns an index shifted past uploaded ids, and kind 8 returns a running count while checking an
 * emission context against the collector's.
 */
package app.ui2

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.RectF
import android.util.Pair
import android.view.View

import androidx.lifecycle.lifecycleScope

import app.capture2.ProgressCollector
import app.dravitix.VertexSelector
import app.project.ui.ProjectDetailCallback
import app.project.ui.ProjectInput
import app.project.ui.selectVertices
import app.scan.ScanBaseActivity
import app.scan.ui.ScanCardBinding
import app.scene.SceneView
import com.evrivel.realityscan.api.functions.DispatchFunction1
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.glutil.PerspectiveCamera
import com.evrivel.realityscan.project.CaptureDetailActivity
import com.evrivel.realityscan.project.CaptureListActivity
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import com.evrivel.realityscan.scan.ar.ScanArActivity
import com.evrivel.realityscan.util.ItemViewHolder
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.s0_2
import com.google.ar.core.TrackingFailureReason
import com.google.ar.core.TrackingState

import geometry.Vector

import java.util.Objects

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function2
import kotlin.math.max
import kotlin.math.min
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.async.c1_2
import app.async.k1_2
import app.async.n_2
import app.async.w_2

import we.l_2

import xe.q_2

class ActionDispatcher(
    val kind: Int,
    val payload: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * Reports only the change since the stored progress: with state.progress at 100 and a new
     * progress of 140, the listener receives 40. state.progress is not written here, because
     * PanelAnimationListener keeps it in step with the panel's translationY. A panel that is not
     * VISIBLE, or a null listener, reports nothing.
     */
    private fun dispatch0(state: PanelSwitcher, panelLayout: CollapsiblePanelLayout, progress: Float) {
        if (panelLayout.visibility != View.VISIBLE) return
        state.listener?.invoke(progress - state.progress)
    }
    private fun dispatch1(activity: ProgressCollector, uploaded: Float, total: Int) {
        // Float division: 3f uploaded of 4 gives 0.75, while a total of 0 gives Infinity or NaN
        // rather than an exception.
        val progress = uploaded / total
        activity.updateProgress(0, progress)
    }
    // The double-tap zoom stands in SceneView.zoomTo.
    private fun dispatch2(view: SceneView, x: Float, y: Float) = view.zoomTo(x, y)

    /**
     * Shifts accIndex down by the number of ids below it: ids [1, 4, 7] with accIndex 5 count two
     * ids, so 3 is returned. Ids are truncated by toInt, so 4.9 counts as 4.
     */
    private fun dispatch3(uploadedIds: List<Number>, id: String, accIndex: Int): Int {
        val uploadedCount = uploadedIds.count { it.toInt() < accIndex }
        return accIndex - uploadedCount
    }
    // A tap on a capture tile stands in openCapture (ItemTapActions.kt).
    private fun dispatch4(activity: CaptureListActivity, item: Capture, position: Int) = openCapture(activity, item, position)
    // The mesh-tools gesture stands in selectVertices (app/project/ui/MeshToolsSelection.kt).
    private fun dispatch5(activity: ProjectDetailActivity, mode: SelectionMode, points: List<kotlin.Pair<Float, Float>>) =
        selectVertices(activity, mode, points)
    // A tap on a project card stands in openProject (ItemTapActions.kt).
    private fun dispatch6(activity: ProjectListActivity, project: LocalProject, position: Int) = openProject(activity, project, position)
    private fun dispatch7(activity: ScanBaseActivity, progress: Float, total: Int) {
        activity.scanState.imageUploadCount = total
        activity.scanState.imageUploadProgress = progress
    }

    /**
     * Folds over the emission context and checks it against the collector's context;
     * an emission from another coroutine is rejected.
     */
    private fun dispatch8(
        collector: l_2,
        count: Int,
        element: CoroutineContext.Element,
    ): Int {
        // result starts from the count passed in and rises by one for each element that matches
        // the collector's context.
        var result = count
        val key = element.key
        val collectElement = collector.w[key]
        // Elements under the key w_2.e are not compared by identity. Instead, the element's chain
        // is walked up until it reaches the collector's own element or one that is not a q_2.
        if (key === w_2.e) {
            val collectJob = collectElement as c1_2?
            var job: c1_2? = element as c1_2
            var emissionParentJob: c1_2? = null
            while (job != null) {
                if (job === collectJob || job !is q_2) {
                    emissionParentJob = job
                    break
                }
                // a scoped coroutine: continue with the job its parent handle points to
                val parentHandle = k1_2.e.get(job) as n_2?
                job = parentHandle?.parent
            }
            // Running off the end of the chain leaves emissionParentJob null, which passes only
            // when the collector also has no element under the key.
            if (emissionParentJob !== collectJob) {
                throw IllegalStateException(
                    "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $emissionParentJob, expected child of $collectJob.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                )
            }
            // The count rises only when the collector had such an element, so an element missing
            // on both sides leaves the count unchanged.
            if (collectJob != null) {
                result++
            }
        } else if (element !== collectElement) {
            // Any other key whose element differs by identity from the collector's sets the count
            // to Int.MIN_VALUE, a negative marker of mismatch.
            result = Int.MIN_VALUE
        } else {
            result++
        }
        return result
    }
    private fun dispatch9(
        activity: ScanArActivity,
        trackingState: TrackingState,
        failure: TrackingFailureReason,
    ) {
        // Runs the update on the main thread inside the activity's lifecycleScope, so it can be
        // called from any thread and is dropped once that scope is cancelled.
        activity.lifecycleScope.launch(Dispatchers.Main) { activity.trackingState(trackingState, failure) }
    }

    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        // kind picks the handler and the casts fix the types, so a payload or argument of the
        // wrong type throws ClassCastException. Every kind outside 0 to 8 falls through to the
        // tracking handler.
        return when (kind) {
            0 -> dispatch0(payload as PanelSwitcher, arg1 as CollapsiblePanelLayout, arg2 as Float)
            1 -> dispatch1(payload as ProgressCollector, arg1 as Float, arg2 as Int)
            2 -> dispatch2(payload as SceneView, arg1 as Float, arg2 as Float)
            3 -> dispatch3(payload as List<Number>, arg1 as String, arg2 as Int)
            4 -> dispatch4(payload as CaptureListActivity, arg1 as Capture, arg2 as Int)
            5 -> dispatch5(payload as ProjectDetailActivity, arg1 as SelectionMode, arg2 as List<kotlin.Pair<Float, Float>>)
            6 -> dispatch6(payload as ProjectListActivity, arg1 as LocalProject, arg2 as Int)
            7 -> dispatch7(payload as ScanBaseActivity, arg1 as Float, arg2 as Int)
            8 -> dispatch8(payload as l_2, arg1 as Int, arg2 as CoroutineContext.Element)
            else -> dispatch9(payload as ScanArActivity, arg1 as TrackingState, arg2 as TrackingFailureReason)
        }
    }
}
