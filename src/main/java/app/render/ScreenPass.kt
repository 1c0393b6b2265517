/*
 * Sets up one of two draw paths, selected by mode. In mode 1 it owns an offscreen framebuffer and
 * a full-screen textured quad whose shader samples that framebuffer's texture: callers bind the
 * framebuffer, draw, unbind, then draw the quad. Any other mode owns an empty four-component
 * vertex buffer drawn as points of a fixed size. The framebuffer methods work only in mode 1,
 * because they cast target to Framebuffer.
 */
package app.render

import android.opengl.GLES20
import android.opengl.GLException
import com.evrivel.realityscan.glutil.Framebuffer
import com.evrivel.realityscan.glutil.IndexBuffer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader
import com.evrivel.realityscan.glutil.Shader2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h1_2
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

/**
 * Mode 1 draws the texture of its own framebuffer as a full-screen quad, any other mode draws points.
 */
class ScreenPass(render: RenderContext, val mode: Int) : Closeable {

    /**
     * Framebuffer in mode 1 and IndexBuffer otherwise; close releases it according to that type.
     */
    val target: Closeable
    val mesh: Mesh
    val shader: Shader2

    init {
        when (mode) {
            1 -> {
                val framebuffer = Framebuffer()
                target = framebuffer

                // Positions span clip space -1..1 and texture coordinates span 0..1 in the same
                // vertex order, so (-1,-1) samples (0,0) and (1,1) samples (1,1).
                val buffers = arrayOf(
                        IndexBuffer(2, h1_2.a(floatArrayOf(
                                -1f, -1f,
                                1f, -1f,
                                -1f, 1f,
                                1f, 1f))
                        ),
                        IndexBuffer(2, h1_2.a(floatArrayOf(
                                0f, 0f,
                                1f, 0f,
                                0f, 1f,
                                1f, 1f))
                        )
                )
                mesh = Mesh(Mesh.PrimitiveMode.TRIANGLE_STRIP, buffers, null)

                shader = Shader2.createProgramSource(render, "shaders/texture.vert", "shaders/texture.frag", null)
                        .apply {
                            depthTest = false
                            setBlendFunc(
                                    Shader.BlendFactor.SRC_ALPHA,
                                    Shader.BlendFactor.ONE_MINUS_SRC_ALPHA,
                                    Shader.BlendFactor.SRC_ALPHA,
                                    Shader.BlendFactor.ONE_MINUS_SRC_ALPHA)
                            // Samples the texture the framebuffer renders into, so the quad shows
                            // whatever was drawn between bindFramebuffer and unbindFramebuffer.
                            setTexture("u_Texture", framebuffer.texture)
                        }
            }
            else -> {
                // Created with no data; the buffer takes four floats per vertex.
                val points = IndexBuffer(4, null)
                target = points
                ByteBuffer.allocateDirect(4096).order(ByteOrder.LITTLE_ENDIAN).limit(0)
                LinkedHashMap<Any, Any>()
                mesh = Mesh(Mesh.PrimitiveMode.POINTS, arrayOf(points), null)
                // Locale.US keeps the define as "10.0" with a dot, whatever the device locale.
                shader = Shader2.createProgramSource(
                        render,
                        "shaders/arpcl.vert",
                        "shaders/point.frag",
                        mapOf("POINT_SIZE" to "%.1f".format(Locale.US, 10f)))
                        .apply { setFloat(1f, "u_Alpha") }
            }
        }
    }

    /**
     * Redirects drawing into the framebuffer and sizes the viewport to it. Throws
     * ClassCastException outside mode 1.
     */
    fun bindFramebuffer(render: RenderContext) {
        val framebuffer = target as Framebuffer

        GLES20.glBindFramebuffer(framebuffer.target.glesEnum, framebuffer.ids[0])
        // After each GL call, a non-null result from the check aborts with a GLException whose
        // code is that result's first element.
        g1_2.b()?.run {
            throw GLException((get(0) as Number).toInt(),
                    g1_2.a("Failed to bind framebuffer", "glBindFramebuffer", this))
        }

        GLES20.glViewport(0, 0, framebuffer.width, framebuffer.height)
        g1_2.b()?.run {
            throw GLException((get(0) as Number).toInt(),
                    g1_2.a("Failed to set viewport dimensions", "glViewport", this))
        }
    }

    /**
     * Returns to the default framebuffer (id 0) and restores the viewport to the surface size,
     * undoing bindFramebuffer.
     */
    fun unbindFramebuffer(render: RenderContext) {
        GLES20.glBindFramebuffer((target as Framebuffer).target.glesEnum, 0)
        g1_2.b()?.run {
            throw GLException((get(0) as Number).toInt(),
                    g1_2.a("Failed to unbind framebuffer", "glBindFramebuffer", this))
        }

        GLES20.glViewport(0, 0, render.surfaceSize.width, render.surfaceSize.height)
        g1_2.b()?.run {
            throw GLException((get(0) as Number).toInt(),
                    g1_2.a("Failed to set viewport dimensions", "glViewport", this))
        }
    }

    /**
     * Releases target first, then the mesh and the shader.
     */
    override fun close() {
        when (mode) {
            1 -> {
                (target as Framebuffer).close()
            }
            else -> (target as IndexBuffer).close()
        }
        mesh.close()
        shader.close()
    }
}
