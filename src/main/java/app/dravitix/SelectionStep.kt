package app.dravitix

import com.evrivel.realityscan.project.meshtools.SelectionOperation

/**
 * A NodeCollection, so a selection can be captured as an undo step.
 */
class SelectionStep(
    val operation: SelectionOperation,
    val vertexSelector: VertexSelector,
) : NodeCollection() {

    override fun toString(): String {
        return "SelectionStep(operation=$operation, vertexSelector=$vertexSelector)"
    }
}
