package app.dravitix

/** The selected and the deleted vertices of the scene being edited, as [SceneUpdate] numbers them. */
class MeshData {
    val selectedNodes: MutableSet<Long> = HashSet()
    val deletedNodes: MutableSet<Long> = HashSet()

    /** The selected vertices. */
    val selection: Set<Long> get() = selectedNodes

    fun isEmpty(): Boolean = selectedNodes.isEmpty() && deletedNodes.isEmpty()
}
