/*
 * Reads scene indices from a loaded model: the current scene, the scenes other than scene 0 and
 * the current one, and a clamped predecessor.
 */
package app.dravitix

import com.evrivel.realityscan.gltf.GltfModel

object SceneIdCollector {
    fun currentScene(gltfModel: GltfModel): Int {
        return gltfModel.scene
    }

    fun otherScenes(gltfModel: GltfModel): Pair<List<Int>, Int> {
        // If the current scene is 0, the set holds one entry, so the returned count is 0;
        // otherwise it is 1.
        val reserved = setOf(0, gltfModel.scene)
        val sceneIndices = gltfModel.scenes.indices.filter { !reserved.contains(it) }
        return Pair(sceneIndices, reserved.size - 1)
    }

    fun previousScene(gltfModel: GltfModel): Pair<Int, Int> {
        val range = 0 until gltfModel.scenes.lastIndex
        val scene = gltfModel.scene
        // With 4 scenes and current scene 0, the range is 0..2, so -1 clamps to 0.
        return Pair(scene, if (range.isEmpty()) 0 else (gltfModel.scene - 1).coerceIn(range))
    }
}
