package app.project.ui

import android.graphics.RectF
import androidx.lifecycle.lifecycleScope
import app.dravitix.VertexSelector
import app.ui2.FreehandMode
import app.ui2.RectangleMode
import app.ui2.SelectionMode
import com.evrivel.realityscan.project.ProjectDetailActivity
import com.evrivel.realityscan.project.meshtools.SelectionOperation
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.s0_2
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

/**
 * A finished mesh-tools gesture (ActionDispatcher kind 5): the outline or rectangle drawn on the
 * selection view, in view pixels, becomes a vertex selector seen through the current camera, and
 * the activity applies it with the chosen operation.
 */
fun selectVertices(activity: ProjectDetailActivity, mode: SelectionMode, points: List<Pair<Float, Float>>) {
    val selection = activity.undoManager?.meshData?.selection
    // An empty gesture with nothing selected has nothing to clear; otherwise an empty gesture
    // becomes a SET with an empty rectangle.
    if (points.isEmpty() && selection != null && selection.isEmpty()) return
    val operation = if (points.isEmpty()) SelectionOperation.SET else activity.state.meshToolOperation
    val selector = if (points.isEmpty()) {
        VertexSelector(activity.rendering.getCamera2(), RectF())
    } else if (mode is FreehandMode) {
        val camera = activity.rendering.getCamera2()
        val tolerance = b4_2.a(activity, 1f)
        var simplified = points
        // Outlines of fewer than four points are used exactly as drawn.
        if (simplified.size >= 4) {
            // a closed outline repeats its first point at the end; simplify without it and close it again
            val closed = simplified.first() == simplified.last()
            if (closed) {
                simplified = simplified.dropLast(1)
            }
            simplified = s0_2.a(simplified, tolerance)
            if (closed) {
                simplified = simplified + simplified.first()
            }
        }
        val flatArray = simplified.map {
            activity.binding.selectionView.toNormalized(it)
        }
        VertexSelector(camera, flatArray)
    } else if (mode is RectangleMode) {
        // Only the first two points are read; taking min and max makes the rectangle the same
        // whichever way it was dragged.
        val (minX, minY) = activity.binding.selectionView.toNormalized(points[0])
        val (maxX, maxY) = activity.binding.selectionView.toNormalized(points[1])
        val camera = activity.rendering.getCamera2()
        val rect = RectF(min(minX, maxX), min(minY, maxY), max(minX, maxX), max(minY, maxY))
        VertexSelector(camera, rect)
    } else {
        throw RuntimeException("Unexpected selection mode: $mode")
    }
    val selectionView = activity.binding.selectionView
    // The drawn outline is cleared and meshToolsWorking is set before the operation starts,
    // not when it ends.
    selectionView.points.clear()
    selectionView.invalidate()
    activity.state.meshToolsWorking = true
    activity.lifecycleScope.launch { activity.apply(operation, selector) }
        .invokeOnCompletion { ProjectDetailCallback(activity, 5)(it) }
}
