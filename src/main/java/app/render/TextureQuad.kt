package app.render

import android.opengl.GLES20
import com.evrivel.realityscan.glutil.GlTexture
import com.evrivel.realityscan.glutil.IndexBuffer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader2
import com.evrivel.realityscan.glutil.Texture
import com.google.android.gms.internal.mlkit_vision_face_bundled.h1_2
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Owns a full-screen quad, an external OES texture and the shader that samples it; close releases
 * all of them.
 */
class TextureQuad(render: RenderContext) : Closeable {
    val texture: GlTexture
    val quadCoords: ByteBuffer
    private val quadMesh: IndexBuffer
    /** The camera image's texture coordinates of the quad's corners (set from the AR frame). */
    val quadBuffer: ByteBuffer
    val quadBufferMesh: IndexBuffer
    val mesh: Mesh
    val shader: Shader2

    init {
        texture = GlTexture(Texture.Target.TEXTURE_EXTERNAL_OES, Texture.WrapMode.CLAMP_TO_EDGE, false)
        // Generate a quad covering the whole possible clip space.
        quadCoords = h1_2.a(
            floatArrayOf(-1f, -1f, 1f, -1f, -1f,  1f, 1f,  1f)
        )

        // Same byte size as quadCoords, so the second attribute has one two-component entry per
        // quad vertex; it is left unfilled here.
        quadBuffer = ByteBuffer.allocateDirect(quadCoords.limit())
            .order(ByteOrder.nativeOrder())

        // Initialize meshes.
        quadMesh = IndexBuffer(2, quadCoords)
        quadBufferMesh = IndexBuffer(2, quadBuffer)
        // Strip order (-1,-1), (1,-1), (-1,1), (1,1) gives two triangles that cover all of clip
        // space.
        mesh = Mesh(Mesh.PrimitiveMode.TRIANGLE_STRIP, arrayOf(quadMesh, quadBufferMesh), null)

        // Check whether the ESSL3 variant of the OES_EGL_image_external extension is available.
        val extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS)
        // Compares whole space-separated tokens, so a longer name containing this one does not
        // match. This needs a current GL context.
        val isEss3 = extensions.split(" ").any { it == "GL_OES_EGL_image_external_essl3" }

        // Pick the appropriate shader variant depending on the extension.
        val defineType =
            if (isEss3) "TEXTURE_EXTERNAL_OES_ESSL3" else "TEXTURE_EXTERNAL_OES"
        val defines = mapOf(defineType to "1")

        val shader = Shader2.createProgramSource(render, "shaders/texture.vert", "shaders/texture.frag", defines)
        shader.setTexture("u_Texture", texture)
        // The quad writes no depth, so it does not depth-reject geometry drawn after it.
        shader.depthWrite = false
        this.shader = shader
    }

    override fun close() {
        texture.close()
        quadMesh.close()
        quadBufferMesh.close()
        mesh.close()
        shader.close()
    }
}
