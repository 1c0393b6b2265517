package com.evrivel.realityscan.glutil

import android.opengl.GLES20

/** Blend factors and the uniform values a [Shader2] applies when it draws. */
object Shader {
    /** Factor of a blend function. */
    enum class BlendFactor(val glesEnum: Int) {
        ZERO(GLES20.GL_ZERO),
        ONE(GLES20.GL_ONE),
        SRC_COLOR(GLES20.GL_SRC_COLOR),
        ONE_MINUS_SRC_COLOR(GLES20.GL_ONE_MINUS_SRC_COLOR),
        DST_COLOR(GLES20.GL_DST_COLOR),
        ONE_MINUS_DST_COLOR(GLES20.GL_ONE_MINUS_DST_COLOR),
        SRC_ALPHA(GLES20.GL_SRC_ALPHA),
        ONE_MINUS_SRC_ALPHA(GLES20.GL_ONE_MINUS_SRC_ALPHA),
        DST_ALPHA(GLES20.GL_DST_ALPHA),
        ONE_MINUS_DST_ALPHA(GLES20.GL_ONE_MINUS_DST_ALPHA)
    }

    /** A sampler uniform: [texture] (none when null) bound to texture unit [unit]. It stays set across draws. */
    class UniformTexture(val unit: Int, val texture: GlTexture?) : IndexListener {
        override fun onIndexChanged(i: Int) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
            GLES20.glBindTexture(texture?.target ?: GLES20.GL_TEXTURE_2D, texture?.ids?.get(0) ?: 0)
            GLES20.glUniform1i(i, unit)
        }
    }

    /** A float, vector or 4x4 matrix uniform of [count] values; pooled and applied once. */
    class UniformFloats : IndexListener {
        val values = FloatArray(16)
        var count = 0

        override fun onIndexChanged(i: Int) {
            when (count) {
                1 -> GLES20.glUniform1f(i, values[0])
                2 -> GLES20.glUniform2fv(i, 1, values, 0)
                3 -> GLES20.glUniform3fv(i, 1, values, 0)
                4 -> GLES20.glUniform4fv(i, 1, values, 0)
                else -> GLES20.glUniformMatrix4fv(i, 1, false, values, 0)
            }
        }
    }

    /** An int or boolean uniform; pooled and applied once. */
    class UniformInt : IndexListener {
        var value = 0

        override fun onIndexChanged(i: Int) = GLES20.glUniform1i(i, value)
    }

    /** Uniform values given back after a draw, by class, for reuse. */
    class UniformPool {
        val freeObjects: MutableMap<Class<*>, ArrayDeque<IndexListener>> = HashMap()

        @Suppress("UNCHECKED_CAST")
        fun <T : IndexListener> obtain(type: Class<T>, create: () -> T): T =
            (freeObjects[type]?.removeLastOrNull() as T?) ?: create()
    }
}
