package app.dravitix

import com.evrivel.realityscan.project.meshtools.SelectionOperation
import geometry.Vector

/**
 * A NodeCollection, so a selection can be captured as an undo step.
 */
class SelectionStep(
    val operation: SelectionOperation,
    val vertexSelector: VertexSelector,
) : NodeCollection() {

    /** Whether the vertex at world position [position], [selected] before this step, is selected after it. */
    fun select(position: Vector, selected: Boolean): Boolean = when (operation) {
        SelectionOperation.SET -> vertexSelector.contains(position)
        SelectionOperation.ADD -> selected || vertexSelector.contains(position)
        SelectionOperation.SUB -> selected && !vertexSelector.contains(position)
    }

    override fun toString(): String {
        return "SelectionStep(operation=$operation, vertexSelector=$vertexSelector)"
    }
}
