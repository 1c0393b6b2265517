/*
 * Draws a flat grid on the y = 0 plane as one quad whose lines come from the grid shader. The
 * constructor uploads the quad, sets line width and color once, and makes the model matrix
 * identity. draw multiplies the camera's view-projection by that model matrix and pushes
 * lineAlpha, half of gridScale and cellSize as uniforms before the single draw call. Callers can
 * move the grid through modelMatrix and change lineAlpha or gridScale between draws.
 */
package app.render

import android.opengl.Matrix
import androidx.core.content.ContextCompat
import com.evrivel.realityscan.R
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.IndexBuffer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader
import com.evrivel.realityscan.glutil.Shader2
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h1_2
import geometry.FloatMatrix
import java.io.Closeable

class GridRenderer(render: RenderContext) : Closeable {
    val gridVertices: IndexBuffer
    val gridIndices: IndexBuffer
    val gridMesh: Mesh
    val gridShader: Shader2
    /**
     * modelMatrix and mvpMatrix share one 32-float array at offsets 0 and 16.
     */
    val modelMatrix: FloatMatrix
    val mvpMatrix: FloatMatrix
    var lineAlpha: Float
    var gridScale: Float
    val cellSize: Float

    override fun close() {
        gridShader.close()
        gridMesh.close()
        gridVertices.close()
        gridIndices.close()
    }

    fun draw(render: RenderContext, camera: Camera2) {
        Matrix.multiplyMM(mvpMatrix.data, mvpMatrix.offset, camera.viewProjectionMatrix.data, camera.viewProjectionMatrix.offset,
            modelMatrix.data, modelMatrix.offset)
        gridShader.setMatrix("u_ModelViewProjection", mvpMatrix)
        gridShader.setFloat(lineAlpha, "u_Alpha")
        // The shader receives half the scale, so the default 10 becomes 5.
        gridShader.setFloat(gridScale * 0.5f, "u_GridScale")
        gridShader.setFloat(cellSize, "u_GridCellSize")
        RenderContext.drawMesh(gridMesh, gridShader)
    }

    init {
        // Generate a rectangle covering [-1, 1] interval in XZ plane.
        val vertices = floatArrayOf(
            -1f, 0f, -1f,
            1f, 0f, -1f,
            -1f, 0f, 1f,
            1f, 0f, 1f
        )
        // Strip indices 0, 1, 2, 3 give triangles (0, 1, 2) and (1, 2, 3), covering the whole
        // square from -1 to 1.
        val indices = intArrayOf(0, 1, 2, 3)
        gridVertices = IndexBuffer(3, h1_2.a(vertices))
        gridIndices = IndexBuffer(h1_2.b(indices))
        gridMesh = Mesh(Mesh.PrimitiveMode.TRIANGLE_STRIP, arrayOf(gridVertices), gridIndices)

        // Initialize shader.
        gridShader = Shader2.createProgramSource(render, "shaders/grid.vert", "shaders/grid.frag", null)
        gridShader.setBlendFunc(Shader.BlendFactor.SRC_ALPHA, Shader.BlendFactor.ONE_MINUS_SRC_ALPHA, Shader.BlendFactor.ONE, Shader.BlendFactor.ONE_MINUS_SRC_ALPHA)

        // Initialize line width and color.
        val context = render.context
        gridShader.setFloat(b4_2.a(context, 1.0f), "u_LineWidth")
        gridShader.setFloatArray("u_Color", h1_2.c(ContextCompat.getColor(context, R.color.general_fg_light2)))

        // Initialize matrices.
        val data = FloatArray(16 * 2)
        modelMatrix = FloatMatrix(data, 0)
        modelMatrix.setIdentity()
        mvpMatrix = FloatMatrix(data, 16)

        // Initialize rest
        lineAlpha = 1f
        gridScale = 10f
        cellSize = 1f
    }
}
