package com.evrivel.realityscan.glutil

import android.opengl.GLES30

/**
 * Different wrap modes which can be applied to the texture
 * @property glesEnum GLES enum value of the wrap mode.
 */
enum class `Texture$WrapMode`(val glesEnum: Int) {
  /** Clamp the coordinate to the edge. */
  CLAMP_TO_EDGE(GLES30.GL_CLAMP_TO_EDGE),
  /** Repeat the texture but mirror it on every edge. */
  MIRRORED_REPEAT(GLES30.GL_MIRRORED_REPEAT),
  /** Repeat the texture infinitely in all directions. */
  REPEAT(GLES30.GL_REPEAT)
}
