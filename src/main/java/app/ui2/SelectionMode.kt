package app.ui2

/** How the mesh-tools selection is drawn: a freehand outline or a rectangle. */
sealed class SelectionMode

object FreehandMode : SelectionMode() {
    override fun toString() = "FreehandMode"
}

object RectangleMode : SelectionMode() {
    override fun toString() = "RectangleMode"
}
