/*
 * Owns a glTF renderer for a cube model, with depth writes off, and a GizmoCamera built from the
 * zoom factor; loadCube fills the renderer from an app asset and close releases the renderer.
 */
package app.render

import android.content.Context
import app.gltf2.GltfReader
import com.evrivel.realityscan.gltf.GltfRenderer
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.glutil.RenderContext
import java.io.Closeable

class CubeLoader(
    renderContext: RenderContext,
    zoomFactor: Int
) : Closeable {
    val sceneRenderer: GltfRenderer
    val gizmo: GizmoCamera

    init {
        // Initialize model renderer.
        sceneRenderer = GltfRenderer(renderContext).apply {
            gltfProgram.depthWrite = false
        }
        gizmo = GizmoCamera(zoomFactor)
    }

    suspend fun loadCube(context: Context) {
        // Load the cube model.
        GltfReader { uri -> context.assets.open(uri) }.use { gltfReader ->
            gltfReader.readUri("CubeCoords.glb") as GltfModel
            // The read result must be a GltfModel or the cast throws; the renderer then loads from
            // the same reader before use closes it.
            sceneRenderer.load(gltfReader)
        }
    }

    override fun close() {
        sceneRenderer.close()
    }
}
