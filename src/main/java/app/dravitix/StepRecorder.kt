package app.dravitix

import app.collect.vector3
import app.gltf2.GltfReader

/** Applies mesh-tools steps to the vertices of a scene, keeping the result in [meshData]. */
class StepRecorder(val meshData: MeshData) {
    /** Replays [steps] on every vertex of scene [sceneIndex] of the model [reader] has read. */
    fun capture(steps: List<NodeCollection>, reader: GltfReader, sceneIndex: Int) {
        // A delete replayed after an undo finds its vertices anew.
        steps.forEach { if (it is DeleteOperation) it.nodes.clear() }
        reader.forEachScenePrimitive(sceneIndex, SceneUpdate(meshData, steps, centerOffset = vector3(0f, 0f, 0f)))
    }
}
