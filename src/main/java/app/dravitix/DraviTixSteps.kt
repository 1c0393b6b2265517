package app.dravitix

import app.collect.vector3
import com.google.android.gms.internal.mlkit_vision_face_bundled.nf_2
import geometry.Vector

/**
 * The crop filter of a mesh-tools save: a vertex is kept unless [steps], replayed on its world
 * position from an empty selection, delete it. An edge from a kept to a deleted vertex is cut where
 * the selection begins.
 */
class DraviTixSteps(private val steps: List<NodeCollection>) : nf_2() {
    private val point = vector3(0f, 0f, 0f)
    private val direction = vector3(0f, 0f, 0f)

    override fun b(v: Vector): Boolean {
        var selected = false
        for (step in steps) {
            if (step is SelectionStep) {
                selected = step.select(v, selected)
            } else if (step is DeleteOperation && selected) {
                return false
            }
        }
        return true
    }

    /** Bisects the edge for the selection's border, to 1/65536 of the edge's length. */
    override fun a(v0: Vector, v1: Vector): Float {
        direction.setBetween(v0, v1)
        var kept = 0f
        var deleted = 1f
        repeat(16) {
            val t = (kept + deleted) / 2f
            point.setAlongDirection(v0, direction, t)
            if (b(point)) kept = t else deleted = t
        }
        return kept
    }
}
