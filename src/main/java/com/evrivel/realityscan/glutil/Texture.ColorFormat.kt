package com.evrivel.realityscan.glutil

import android.opengl.GLES30

/**
 * Different color formats that our textures are using for storing their color data
 * @property glesEnum GLES enum value of the color format.
 */
enum class `Texture$ColorFormat`(private val glesEnum: Int) {
  /**
   * SRGB texels are converted to linear when sampled; LINEAR stores values unconverted.
   */
  LINEAR(GLES30.GL_RGBA8),
  SRGB(GLES30.GL_SRGB8_ALPHA8)
}
