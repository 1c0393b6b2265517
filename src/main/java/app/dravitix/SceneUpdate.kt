package app.dravitix

import com.evrivel.realityscan.gltf.GltfMeshPrimitive
import geometry.FloatMatrix
import geometry.Vector
import app.collect.vector3

/**
 * Replays [steps] on each vertex of a scene (a GltfReader.forEachScenePrimitive callback), starting
 * from the vertex's state in [meshData] and leaving the result there. A vertex is numbered by its
 * primitive's place in the scene (high 32 bits) and its index in that primitive. [centerOffset] is
 * added to the world positions.
 */
class SceneUpdate(
    private val meshData: MeshData,
    private val steps: List<NodeCollection>,
    private val centerOffset: Vector,
) : (GltfMeshPrimitive, FloatMatrix, Int, Vector) -> Unit {
    private val world = vector3(0f, 0f, 0f)
    private var primitive = -1

    override fun invoke(meshPrimitive: GltfMeshPrimitive, matrix: FloatMatrix, vertexIndex: Int, position: Vector) {
        // Vertex indices restart at 0 with each primitive.
        if (vertexIndex == 0) primitive++
        val node = (primitive.toLong() shl 32) or vertexIndex.toLong()
        matrix.multiplyVector(position, world)
        world.add(centerOffset, world)
        // A deleted vertex is hidden, so no later step selects it.
        if (node in meshData.deletedNodes) return
        var selected = node in meshData.selectedNodes
        for (step in steps) {
            if (step is SelectionStep) {
                selected = step.select(world, selected)
            } else if (step is DeleteOperation && selected) {
                step.nodes.add(node)
                meshData.deletedNodes.add(node)
                selected = false
                break
            }
        }
        if (selected) meshData.selectedNodes.add(node) else meshData.selectedNodes.remove(node)
    }
}
