/*
 * Holds a line-list mesh whose two 3-component attributes, start and end positions, begin with no
 * data, plus the line shader set to width 1; close releases buffers, mesh and shader.
 */
package app.render

import com.evrivel.realityscan.glutil.IndexBuffer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader2
import java.io.Closeable

// Renders line segments.
class LineRenderer(render: RenderContext) : Closeable {
    val startVertices: IndexBuffer
    val endVertices: IndexBuffer
    val lineMesh: Mesh
    val lineShader: Shader2

    override fun close() {
        startVertices.close()
        endVertices.close()
        lineMesh.close()
        lineShader.close()
    }

    init {
        startVertices = IndexBuffer(3, null)
        endVertices = IndexBuffer(3, null)
        lineMesh = Mesh(Mesh.PrimitiveMode.LINES, arrayOf(startVertices, endVertices), null)
        lineShader = Shader2.createProgramSource(render, "shaders/line.vert", "shaders/line.frag", null)
        lineShader.lineWidth = 1f
    }
}
