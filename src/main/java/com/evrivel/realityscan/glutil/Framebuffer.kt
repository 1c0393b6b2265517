package com.evrivel.realityscan.glutil

import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLException
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import java.io.Closeable

/**
 * An offscreen framebuffer: a color texture that shaders can sample and a 16-bit depth buffer,
 * both [width] by [height] pixels. [resize] reallocates them.
 */
class Framebuffer : Closeable {
    val target = Target.GL_FRAMEBUFFER
    val ids = IntArray(1)
    val depthIds = IntArray(1)
    val texture = GlTexture(Texture.Target.TEXTURE_2D, Texture.WrapMode.CLAMP_TO_EDGE, false)
    var width = 1
        private set
    var height = 1
        private set

    init {
        GLES20.glGenFramebuffers(1, ids, 0)
        check("Failed to create framebuffer", "glGenFramebuffers")
        GLES20.glGenRenderbuffers(1, depthIds, 0)
        check("Failed to create depth buffer", "glGenRenderbuffers")
        resize(width, height)
        GLES20.glBindFramebuffer(target.glesEnum, ids[0])
        check("Failed to bind framebuffer", "glBindFramebuffer")
        GLES20.glFramebufferTexture2D(target.glesEnum, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture.ids[0], 0)
        check("Failed to attach color texture", "glFramebufferTexture2D")
        GLES20.glFramebufferRenderbuffer(target.glesEnum, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthIds[0])
        check("Failed to attach depth buffer", "glFramebufferRenderbuffer")
        GLES20.glBindFramebuffer(target.glesEnum, 0)
        check("Failed to unbind framebuffer", "glBindFramebuffer")
    }

    /** Reallocates the color texture and the depth buffer at [width] by [height] pixels. */
    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.ids[0])
        check("Failed to bind texture", "glBindTexture")
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_RGBA8, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        check("Failed to allocate framebuffer texture", "glTexImage2D")
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthIds[0])
        check("Failed to bind depth buffer", "glBindRenderbuffer")
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height)
        check("Failed to allocate depth buffer", "glRenderbufferStorage")
    }

    override fun close() {
        if (ids[0] != 0) {
            GLES20.glDeleteFramebuffers(1, ids, 0)
            GLES20.glDeleteRenderbuffers(1, depthIds, 0)
            ids[0] = 0
            depthIds[0] = 0
        }
        texture.close()
    }

    private fun check(reason: String, api: String) {
        g1_2.b()?.let { throw GLException(it[0], g1_2.a(reason, api, it)) }
    }

    /**
     * Target to which a framebuffer can be bound.
     *
     * @param glesEnum GLES enum value.
     */
    enum class Target(val glesEnum: Int) {
      /** General purpose FrameBuffer usage. */
      GL_FRAMEBUFFER(GLES30.GL_FRAMEBUFFER),
      /** Specific to write to FrameBuffer. */
      GL_DRAW_FRAMEBUFFER(GLES30.GL_DRAW_FRAMEBUFFER),
      /** Specific to read from FrameBuffer. */
      GL_READ_FRAMEBUFFER(GLES30.GL_READ_FRAMEBUFFER)
    }
}
