/*
 * Draws one captured camera image as a small textured rectangle at the capture's pose, tinted by
 * its alignment state. The constructor builds a fixed quad, shader and colors. draw copies the
 * capture's model matrix into a scratch pose, combines it with the camera's view and
 * view-projection matrices, sets uniforms and issues one draw call. distanceToFrame reads the view
 * matrix left by the last draw, so it only reflects the most recent frame drawn. close releases
 * the GL buffers, mesh and shader.
 */
package app.render

import com.evrivel.realityscan.R
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.IndexBuffer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader
import com.evrivel.realityscan.glutil.Shader2
import com.evrivel.realityscan.project.data.CaptureAlign
import com.google.android.gms.internal.mlkit_vision_face_bundled.h1_2
import android.opengl.Matrix
import geometry.FloatMatrix
import geometry.Vector
import java.io.Closeable
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

class CaptureOverlay(render: RenderContext) : Closeable {
    private val frameVertices: IndexBuffer
    private val uvMesh: IndexBuffer
    private val normalMesh: IndexBuffer
    private val mesh: Mesh
    private val shader: Shader2
    private val colorNew: FloatArray
    private val colorAligned: FloatArray
    private val colorUnaligned: FloatArray
    /**
     * All seven matrix and vector fields are views into one 64-float array: matrices at offsets 0,
     * 16 and 32, and four-float vectors at 48, 52, 56 and 60.
     */
    private val poseMatrix: FloatMatrix
    private val viewMatrix: FloatMatrix
    private val mvpMatrix: FloatMatrix
    /**
     * Set in init to the homogeneous point (0, 0, 0, 1), so viewMatrix maps it to the pose origin
     * in camera space.
     */
    private val alpha: Vector
    private val textureRect: Vector
    private val depthValue: Vector
    private val distanceValue: Vector
    var alphaScale: Float
    /**
     * When non-null, the next draw rebuilds the quad corners from this height and then clears it,
     * so each value is uploaded once.
     */
    var pendingAspectRatio: Float? = null
    /**
     * Returns the pose origin's depth in front of the camera, or Float.MAX_VALUE when that origin
     * is behind the camera, farther than 0.05, or outside a 30-degree cone around the view axis,
     * or when the transformed textureRect fails the cos(150°) ≈ -0.866 test. Example: origin at
     * camera-space (0.01, 0, -0.04) gives 0.01 / 0.04 = 0.25, below tan 30° ≈ 0.577, so 0.04 is
     * returned if the cos test passes.
     */
    val distanceToFrame: Float
        get() {
            viewMatrix.multiplyVector(alpha, depthValue)
            if (-depthValue.z <= 0f || -depthValue.z > 0.05f) return Float.MAX_VALUE

            viewMatrix.multiplyVector(textureRect, distanceValue)
            val cameraFov = 30f
            if (-distanceValue.z > cos((180 - cameraFov) * Math.PI / 180))
                return Float.MAX_VALUE
            else if (sqrt(depthValue.x * depthValue.x + depthValue.y * depthValue.y) / -depthValue.z > tan(
                    cameraFov * Math.PI / 180
                ))
                return Float.MAX_VALUE
            else return -depthValue.z

        }

    override fun close() {
        frameVertices.close()
        uvMesh.close()
        normalMesh.close()
        mesh.close()
        shader.close()
    }

    fun draw(render: RenderContext, camera: Camera2, cameraCapture: TextureSlot, flash: Boolean) {
        // Half-height is it * 0.5 and half-width is that times FRAME_ASPECT_RATIO; it = 0.03 gives
        // x ±0.01125 and y ±0.015, the same corners the constructor uploads.
        pendingAspectRatio?.let {
            val values = floatArrayOf(
                -it * 0.5f * FRAME_ASPECT_RATIO, it * 0.5f, -0.025f,
                FRAME_ASPECT_RATIO * (it * 0.5f), it * 0.5f, -0.025f,
                -it * 0.5f * FRAME_ASPECT_RATIO, -it * 0.5f, -0.025f,
                FRAME_ASPECT_RATIO * (it * 0.5f), -it * 0.5f, -0.025f,
            )
            frameVertices.uploadData(h1_2.a(values))
            pendingAspectRatio = null
        }

        // Update preview frame transform.
        cameraCapture.modelMatrix.copyTo(poseMatrix)

        // viewMatrix = camera view × pose and is kept for distanceToFrame; mvpMatrix uses the
        // combined view-projection for the vertex shader.
        Matrix.multiplyMM(viewMatrix.data, viewMatrix.offset, camera.viewMatrix.data, camera.viewMatrix.offset, poseMatrix.data, poseMatrix.offset)
        Matrix.multiplyMM(mvpMatrix.data, mvpMatrix.offset, camera.viewProjectionMatrix.data, camera.viewProjectionMatrix.offset, poseMatrix.data, poseMatrix.offset)
        shader.setMatrix("u_ModelViewProjection", mvpMatrix)
        shader.setFloat(cameraCapture.aspectRatio, "u_TextureAspectRatio")
        shader.setTexture("u_Texture",cameraCapture.texture)

        // Pick color based on the capture's alignment state.
        shader.setFloatArray("u_FrameColor", when (cameraCapture.captureAlign) {
            // The when covers the three CaptureAlign values, so adding a value requires a color
            // here.
            CaptureAlign.NotAttempted -> colorNew
            CaptureAlign.Success -> colorAligned
            CaptureAlign.Fail -> colorUnaligned
        })
        // With flash on, the mix is |sin| of nanoseconds / 5e8, which is twice the elapsed
        // seconds, so it stays in [0, 1] and repeats every π/2 ≈ 1.57 s; otherwise it is 0.
        val fMix = if (flash) abs(sin(System.nanoTime() / 5e8f)) else 0f
        shader.setFloat(fMix, "u_ImageColorMix")
        shader.setFloat(alphaScale, "u_Alpha")
        RenderContext.drawMesh(mesh, shader)
    }

    companion object {
        /**
         * Width-to-height ratio of the frame quad, also handed to the shader as a define string
         * alongside ALPHA "0.6".
         */
        private const val FRAME_ASPECT_RATIO = 0.75f
        private val SHADER_DEFINES = mapOf(
            "FRAME_ASPECT_RATIO" to FRAME_ASPECT_RATIO.toString(),
            "ALPHA" to 0.6f.toString()
        )
    }

    init {
        // Generate a rectangle in the XY plane at z = -0.025.
        val coords = floatArrayOf(
            -0.0112499995f, 0.015f, -0.025f,
            0.0112499995f, 0.015f, -0.025f,
            -0.0112499995f, -0.015f, -0.025f,
            0.0112499995f, -0.015f, -0.025f )
        // Corners run top-left, top-right, bottom-left, bottom-right, so the strip forms two
        // triangles; UV (0, 0) lands on the top-left corner and every normal is +Z.
        val texUVs = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
        val quadNormals = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f)

        // Initialize meshes.
        frameVertices = IndexBuffer(3, h1_2.a(coords))
        uvMesh = IndexBuffer(2, h1_2.a(texUVs))
        normalMesh = IndexBuffer(3, h1_2.a(quadNormals))
        mesh = Mesh(Mesh.PrimitiveMode.TRIANGLE_STRIP, arrayOf(frameVertices, uvMesh, normalMesh),
            null)

        // Initialize shader.
        shader = Shader2.createProgramSource(render,"shaders/capture.vert", "shaders/capture.frag", SHADER_DEFINES)
        shader.setBlendFunc(Shader.BlendFactor.SRC_ALPHA, Shader.BlendFactor.ONE_MINUS_SRC_ALPHA, Shader.BlendFactor.ONE, Shader.BlendFactor.ONE_MINUS_SRC_ALPHA)
        shader.setFloat(0.9f, "u_FrameAlpha")
        // Culling is off so the quad stays visible from both sides.
        shader.cullFace = false

        // Initialize colors.
        val context = render.context
        colorNew = h1_2.c(context.getColor(R.color.capture_new))
        colorAligned = h1_2.c(context.getColor(R.color.capture_aligned))
        colorUnaligned = h1_2.c(context.getColor(R.color.capture_unaligned))

        // Initialize matrices.
        val data = FloatArray(16 * 4)
        poseMatrix = FloatMatrix(data, 0)
        viewMatrix = FloatMatrix(data, 16)
        mvpMatrix = FloatMatrix(data, 32)
        alpha = Vector(data, 48)
        // w = 1 makes this a point, so the view matrix's translation applies to it.
        alpha.w = 1f
        textureRect = Vector(data, 52)
        // The point (0, 0, 1) with w = 1; its transformed z is what distanceToFrame compares with
        // cos(150°).
        textureRect.set(0f, 0f, 1f, 1f)
        depthValue = Vector(data, 56)
        distanceValue = Vector(data, 60)
        alphaScale = 1f
    }
}
