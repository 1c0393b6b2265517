package com.evrivel.realityscan.glutil

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLES30

/** Texture settings. */
object Texture {
    /**
     * Kind of texture from which shaders can sample.
     *
     * @param glesEnum GLES enum value of this target.
     */
    enum class Target(val glesEnum: Int) {
      /** Normal 2D texture. */
      TEXTURE_2D(GLES20.GL_TEXTURE_2D),
      /** Special 2D texture which captures camera images. */
      TEXTURE_EXTERNAL_OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES),
      /** Cube map texture. */
      TEXTURE_CUBE_MAP(GLES20.GL_TEXTURE_CUBE_MAP)
    }

    /**
     * Different wrap modes which can be applied to the texture
     * @property glesEnum GLES enum value of the wrap mode.
     */
    enum class WrapMode(val glesEnum: Int) {
      /** Clamp the coordinate to the edge. */
      CLAMP_TO_EDGE(GLES30.GL_CLAMP_TO_EDGE),
      /** Repeat the texture but mirror it on every edge. */
      MIRRORED_REPEAT(GLES30.GL_MIRRORED_REPEAT),
      /** Repeat the texture infinitely in all directions. */
      REPEAT(GLES30.GL_REPEAT)
    }

    /**
     * Different color formats that our textures are using for storing their color data
     * @property glesEnum GLES enum value of the color format.
     */
    enum class ColorFormat(private val glesEnum: Int) {
      /**
       * SRGB texels are converted to linear when sampled; LINEAR stores values unconverted.
       */
      LINEAR(GLES30.GL_RGBA8),
      SRGB(GLES30.GL_SRGB8_ALPHA8)
    }
}
