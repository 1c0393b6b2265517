package com.evrivel.realityscan.glutil

import android.opengl.GLES30

/**
 * Target to which a framebuffer can be bound.
 *
 * @param glesEnum GLES enum value.
 */
enum class `Framebuffer$Target`(val glesEnum: Int) {
  /** General purpose FrameBuffer usage. */
  GL_FRAMEBUFFER(GLES30.GL_FRAMEBUFFER),
  /** Specific to write to FrameBuffer. */
  GL_DRAW_FRAMEBUFFER(GLES30.GL_DRAW_FRAMEBUFFER),
  /** Specific to read from FrameBuffer. */
  GL_READ_FRAMEBUFFER(GLES30.GL_READ_FRAMEBUFFER)
}
