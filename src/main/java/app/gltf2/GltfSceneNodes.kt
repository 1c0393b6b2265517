/*
 * Wraps each root node index listed by a glTF scene in a SceneNode built from the loader's owner
 * node list at that index, and closes them together.
 */
package app.gltf2

import app.gltf.GltfModelLoader
import com.evrivel.realityscan.gltf.GltfRenderer
import com.evrivel.realityscan.gltf.GltfScene
import java.io.Closeable

class GltfSceneNodes(renderer: GltfRenderer, scene: GltfScene, loader: GltfModelLoader) : Closeable 
{
    val nodes: MutableList<SceneNode>
    init {
         val nodeIndices = scene.nodes
         val sceneNodes = nodeIndices.map { index ->
             SceneNode(renderer, loader.owner.nodes[index], loader)
         }
         this.nodes = sceneNodes.toMutableList()
    }

    override fun close() {
         for (node in nodes) {
             node.close()
         }
         // Clearing after closing means a repeated close() finds no nodes to release.
         nodes.clear()
    }
}
