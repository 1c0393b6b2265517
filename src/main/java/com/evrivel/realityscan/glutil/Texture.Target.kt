package com.evrivel.realityscan.glutil

import android.opengl.GLES11Ext
import android.opengl.GLES20

/**
 * Kind of texture from which shaders can sample.
 *
 * @param glesEnum GLES enum value of this target.
 */
enum class `Texture$Target`(val glesEnum: Int) {
  /** Normal 2D texture. */
  TEXTURE_2D(GLES20.GL_TEXTURE_2D),
  /** Special 2D texture which captures camera images. */
  TEXTURE_EXTERNAL_OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES),
  /** Cube map texture. */
  TEXTURE_CUBE_MAP(GLES20.GL_TEXTURE_CUBE_MAP)
}
