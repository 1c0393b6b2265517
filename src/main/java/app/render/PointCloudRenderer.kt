package app.render

import app.async.CoroutineBuilders
import app.camera4.PointCloud
import app.camera.shader.ShaderFactory
import com.evrivel.realityscan.glutil.IndexBuffer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader
import com.evrivel.realityscan.glutil.Shader2
import java.io.Closeable
import java.util.Locale

// Renders points from a PointCloud.
class PointCloudRenderer(render: RenderContext, size: Float) : Closeable {
    val xBuffer: IndexBuffer
    val yBuffer: IndexBuffer
    val zBuffer: IndexBuffer
    val pointMesh: Mesh
    val shader: Shader2

    var pointSize: Float

    override fun close() {
        shader.close()
        pointMesh.close()
        xBuffer.close()
        yBuffer.close()
        zBuffer.close()
    }

    /**
     * null empties all three buffers. Otherwise the three uploads run inside runBlocking, so they
     * finish before setPoints returns.
     */
    fun setPoints(points: PointCloud?) {
        if (points == null) {
            xBuffer.uploadData(null)
            yBuffer.uploadData(null)
            zBuffer.uploadData(null)
        } else {
            CoroutineBuilders.runBlocking {
                xBuffer.uploadData(points.x)
                yBuffer.uploadData(points.y)
                zBuffer.uploadData(points.z)
            }
        }
    }

    init {
        xBuffer = IndexBuffer(3, null)
        yBuffer = IndexBuffer(3, null)
        zBuffer = IndexBuffer(3, null)
        pointMesh = Mesh(Mesh.PrimitiveMode.POINTS, arrayOf(xBuffer, yBuffer, zBuffer), null)
        // Locale.US keeps '.' as the decimal separator, so the define stays valid shader syntax on
        // comma locales. Size is rounded to one decimal, e.g. 2.46 becomes "2.5".
        val formatted = String.format(Locale.US, "%.1f", size)
        val shaderDefines = mapOf("POINT_SIZE" to formatted)
        shader = ShaderFactory.createProgramSource(render, "shaders/point_cloud.vert", "shaders/point.frag", shaderDefines)
        // With depth testing off, points draw over earlier geometry regardless of depth.
        shader.depthTest = false
        shader.setBlendFunc(Shader.BlendFactor.SRC_ALPHA, Shader.BlendFactor.ONE_MINUS_SRC_ALPHA, Shader.BlendFactor.ONE, Shader.BlendFactor.ONE_MINUS_SRC_ALPHA)
        pointSize = 1f
    }
}
