package com.evrivel.realityscan.gltf

import android.opengl.GLES20

/**
 * Sampler.
 */
public data class GltfTextureSampler(
  public var magFilter: Int? = null,
  public var minFilter: Int? = null,
  public var wrapS: Int = GLES20.GL_REPEAT,
  public var wrapT: Int = GLES20.GL_REPEAT
)
