/*
 * Builds a line mesh for three short axes that share one origin vertex, plus the line shader that
 * draws it, and close releases all of these GL objects together. The mesh ties a position buffer
 * and a color buffer to an index buffer, so vertex i in one buffer pairs with vertex i in the
 * other.
 */
package app.render

import com.evrivel.realityscan.glutil.IndexBuffer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader2
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h1_2
import java.io.Closeable

/**
 * A simple 3D gizmo that draws the three coordinate axes as colored lines from the origin.
 */
class AxisGizmo(render: RenderContext) : Closeable {

    val xAxis: IndexBuffer
    val xColors: IndexBuffer
    val indices: IndexBuffer
    val mesh: Mesh
    val shader: Shader2

    init {
        // Four positions of three floats each: the origin, then one point 0.1 units along x, one
        // along y and one along z.
        xAxis = IndexBuffer(3, h1_2.a(floatArrayOf(
                0f, 0f, 0f,
                0.1f, 0f, 0f,
                0f, 0.1f, 0f,
                0f, 0f, 0.1f)))

        // One color per vertex in the same order: white for the origin, then red, green and blue
        // for the x, y and z tips.
        xColors = IndexBuffer(3, h1_2.a(floatArrayOf(
                1f, 1f, 1f,
                1f, 0f, 0f,
                0f, 1f, 0f,
                0f, 0f, 1f)))

        // Index pairs for LINES, each joining the origin (vertex 0) to one axis tip.
        indices = IndexBuffer(h1_2.b(intArrayOf(
                0, 1,
                0, 2,
                0, 3)))

        val buffers = arrayOf(xAxis, xColors)
        mesh = Mesh(Mesh.PrimitiveMode.LINES, buffers, indices)

        shader = Shader2.createProgramSource(render, "shaders/line.vert", "shaders/line.frag", null)
                .apply {
                    lineWidth = b4_2.a(render.context, 1f)
                }
    }

    /**
     * See [Closeable.close].
     */
    override fun close() {
        shader.close()
        mesh.close()
        xAxis.close()
        xColors.close()
        indices.close()
    }
}
