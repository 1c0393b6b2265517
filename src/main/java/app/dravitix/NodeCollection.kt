package app.dravitix

/**
 * One mesh-tools step of the undo history. [nodes] holds the vertices of the current scene the step
 * changed, as [SceneUpdate] numbers them; it is filled when the step is applied.
 */
open class NodeCollection {
    val nodes: MutableSet<Long> = HashSet()
}
