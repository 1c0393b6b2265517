/*
 * Uploads a PointCloud into three vertex attributes and draws them as points with blending and no
 * depth test, at a point size fixed into the shader when it is built.
 */
package app.render

import app.camera4.PointCloud
import com.evrivel.realityscan.glutil.IndexBuffer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader
import com.evrivel.realityscan.glutil.Shader2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h1_2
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
     * null empties all three buffers. Otherwise each point record (x, y, z, value, r, g, b) is
     * split into the position, color and value buffers.
     */
    fun setPoints(points: PointCloud?) {
        if (points == null) {
            xBuffer.uploadData(null)
            yBuffer.uploadData(null)
            zBuffer.uploadData(null)
        } else {
            val a = points.array
            // Each output triple comes from record it / 3 with stride 7: xBuffer reads offsets
            // 0–2, yBuffer offsets 4–6, and zBuffer takes offset 3 followed by two zeros. Point 1
            // reads a[7..9], a[11..13] and a[10]. The array must hold at least count * 7 floats.
            xBuffer.uploadData(h1_2.a(FloatArray(points.count * 3) { a[it / 3 * 7 + it % 3] }))
            yBuffer.uploadData(h1_2.a(FloatArray(points.count * 3) { a[it / 3 * 7 + 4 + it % 3] }))
            zBuffer.uploadData(h1_2.a(FloatArray(points.count * 3) { if (it % 3 == 0) a[it / 3 * 7 + 3] else 0f }))
        }
    }

    /** Same as [setPoints]. */
    fun update(points: PointCloud?) = setPoints(points)

    init {
        xBuffer = IndexBuffer(3, null)
        yBuffer = IndexBuffer(3, null)
        zBuffer = IndexBuffer(3, null)
        pointMesh = Mesh(Mesh.PrimitiveMode.POINTS, arrayOf(xBuffer, yBuffer, zBuffer), null)
        // Locale.US keeps a dot as the decimal separator in the shader define; size 4 becomes
        // "4.0".
        val formatted = String.format(Locale.US, "%.1f", size)
        val shaderDefines = mapOf("POINT_SIZE" to formatted)
        shader = Shader2.createProgramSource(render, "shaders/point_cloud.vert", "shaders/point.frag", shaderDefines)
        // With depth testing off, points draw over earlier geometry regardless of depth.
        shader.depthTest = false
        shader.setBlendFunc(Shader.BlendFactor.SRC_ALPHA, Shader.BlendFactor.ONE_MINUS_SRC_ALPHA, Shader.BlendFactor.ONE, Shader.BlendFactor.ONE_MINUS_SRC_ALPHA)
        pointSize = 1f
    }
}
