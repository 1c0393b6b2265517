/*
 * Compiles a vertex and a fragment shader from source, links them into one program, and keeps the
 * draw settings and uniform values for that program. Each uniform setter takes a pooled or new
 * value holder and fills it. It then looks the uniform name up once through glGetUniformLocation
 * and files the holder in uniforms under that location. Compile or link failures throw GLException
 * after the GL objects made so far are deleted. The companion builds the program from two asset
 * files.
 */
package com.evrivel.realityscan.glutil

import android.opengl.GLES20
import android.opengl.GLException
import android.util.Log
import android.util.SparseArray
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import geometry.FloatMatrix
import geometry.Vector
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.regex.Matcher

/**
 * A shader program and its draw state: blending, depth test and write, line width and the
 * uniform values to apply at the next draw (see [RenderContext.drawMesh]). Each entry of
 * [defines] becomes a `#define` after the `#version` line of both sources.
 */
class Shader2(
    vertexSource: String,
    fragmentSource: String,
    defines: Map<String, String>?,
    vertexName: String,
    fragmentName: String
) : Closeable {
    /**
     * Stays 0 until glCreateProgram runs, and close resets it to 0, so a second close deletes
     * nothing.
     */
    var programId = 0
        private set

    /**
     * The default factors ONE and ZERO write the source color unchanged, the same result as
     * drawing without blending.
     */
    var srcRgb = Shader.BlendFactor.ONE
    var dstRgb = Shader.BlendFactor.ZERO
    var srcAlpha = Shader.BlendFactor.ONE
    var dstAlpha = Shader.BlendFactor.ZERO
    var depthTest = true
    var depthMask = true
    var depthLess = true
    var cullFace = true
    var lineWidth: Float? = null

    /** Uniform values by location, applied and (apart from textures) dropped at the next draw. */
    val uniforms = SparseArray<IndexListener>()
    /**
     * Filled on every new lookup, so a name the program lacks is stored under location -1, and a
     * later missing name overwrites it.
     */
    val names = HashMap<Int, String>()
    val pendingIndices = ArrayList<Int>()
    val uniformPool = Shader.UniformPool()
    /**
     * Caches each lookup, including -1, so glGetUniformLocation runs once per name.
     */
    private val locations = HashMap<String, Int>()
    /**
     * Texture unit per sampler name, handed out in order of first use.
     */
    private val textureUnits = HashMap<String, Int>()

    /** Same as [depthMask]. */
    var depthWrite: Boolean
        get() = depthMask
        set(value) {
            depthMask = value
        }

    init {
        // For example, defines {"USE_X" to "1"} gives "#define USE_X 1\n". Null or empty defines
        // give an empty snippet.
        val snippet = defines.orEmpty().entries.joinToString("") { "#define ${it.key} ${it.value}\n" }
        // The vertex shader is compiled first, so the outer finally deletes it even if the
        // fragment compile throws.
        val vertex = compileShader(GLES20.GL_VERTEX_SHADER, insertAfterVersion(vertexSource, snippet), vertexName)
        try {
            val fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, insertAfterVersion(fragmentSource, snippet), fragmentName)
            try {
                programId = GLES20.glCreateProgram()
                check("Shader program creation failed", "glCreateProgram")
                GLES20.glAttachShader(programId, vertex)
                GLES20.glAttachShader(programId, fragment)
                GLES20.glLinkProgram(programId)
                check("Shader program linking failed", "glLinkProgram")
                val status = IntArray(1)
                GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0)
                // A status of 0 means the link failed. The info log is read before close, because
                // close deletes the program.
                if (status[0] == 0) {
                    val log = GLES20.glGetProgramInfoLog(programId)
                    close()
                    throw GLException(GLES20.GL_NO_ERROR, "Shader link failed ($vertexName, $fragmentName): $log")
                }
            } catch (e: Throwable) {
                // Any failure after glCreateProgram frees the program. Repeating close after the
                // link-failure path does nothing, because programId is already 0.
                close()
                throw e
            } finally {
                // Attached shaders are only flagged for deletion until their program is deleted,
                // so deleting them here does not break the linked program.
                GLES20.glDeleteShader(fragment)
            }
        } finally {
            GLES20.glDeleteShader(vertex)
        }
    }

    fun setBlendFunc(srcRgb: Shader.BlendFactor, dstRgb: Shader.BlendFactor, srcAlpha: Shader.BlendFactor, dstAlpha: Shader.BlendFactor) {
        this.srcRgb = srcRgb
        this.dstRgb = dstRgb
        this.srcAlpha = srcAlpha
        this.dstAlpha = dstAlpha
    }

    /**
     * Unlike the other setters, the value comes before the name.
     */
    fun setFloat(value: Float, name: String) = setFloats(name, 1) { it[0] = value }

    fun setBoolean(name: String, value: Boolean) = setInt(name, if (value) 1 else 0)

    fun setInt(name: String, value: Int) {
        // Reuses a freed UniformInt from the pool if one is there, else creates one.
        val uniform = uniformPool.obtain(Shader.UniformInt::class.java, Shader::UniformInt)
        uniform.value = value
        put(name, uniform)
    }

    fun setMatrix(name: String, matrix: FloatMatrix) =
        setFloats(name, 16) { System.arraycopy(matrix.data, matrix.offset, it, 0, 16) }

    /** Sets the vec3 uniform [name] to x, y and z of [vector]. */
    fun setVector(name: String, vector: Vector) = setFloats(name, 3) {
        it[0] = vector.x
        it[1] = vector.y
        it[2] = vector.z
    }

    fun setVector3(name: String, values: FloatArray) = setFloats(name, 3) { System.arraycopy(values, 0, it, 0, 3) }

    fun setVec4(name: String, values: FloatArray) = setFloats(name, 4) { System.arraycopy(values, 0, it, 0, 4) }

    /** Sets the float or vector uniform [name] to [values] (one to four floats). */
    fun setFloatArray(name: String, values: FloatArray) =
        setFloats(name, values.size) { System.arraycopy(values, 0, it, 0, values.size) }

    fun setBaseColor(color: FloatArray) = setVec4("u_BaseColor", color)

    /** Samples [texture] (nothing when null) in the uniform [name]; each sampler keeps its own texture unit. */
    fun setTexture(name: String, texture: GlTexture?) {
        // The first sampler name gets unit 0 and the second gets 1. Setting the same name again
        // keeps its unit.
        val unit = textureUnits.getOrPut(name) { textureUnits.size }
        // Texture holders are new each time, not taken from the pool.
        put(name, Shader.UniformTexture(unit, texture))
    }

    /**
     * count picks the upload call: 1 to 4 give glUniform1f to glUniform4fv, and 16 goes to the
     * matrix branch.
     */
    private inline fun setFloats(name: String, count: Int, fill: (FloatArray) -> Unit) {
        val uniform = uniformPool.obtain(Shader.UniformFloats::class.java, Shader::UniformFloats)
        uniform.count = count
        fill(uniform.values)
        put(name, uniform)
    }

    private fun put(name: String, value: IndexListener) {
        // Only the first set of a name queries GL, and that needs a linked programId.
        val location = locations.getOrPut(name) {
            GLES20.glGetUniformLocation(programId, name).also { names[it] = name }
        }
        // Uniforms the program does not use (location -1) are dropped.
        if (location >= 0) uniforms.put(location, value)
    }

    override fun close() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId)
            g1_2.b()?.let { Log.println(Log.WARN, "Shader", g1_2.a("Failed to free shader program", "glDeleteProgram", it)) }
            programId = 0
        }
    }

    private fun check(reason: String, api: String) {
        g1_2.b()?.let { throw GLException(it[0], g1_2.a(reason, api, it)) }
    }

    companion object {
        fun compileShader(shaderType: Int, shaderSource: String?, name: String): Int {
          // Each GL step is checked right after it runs, and the exception names the step and the
          // shader.
          val shader = GLES20.glCreateShader(shaderType)
          val errors = g1_2.b()
          if (errors != null) {
            throw GLException(
              errors[0],
              g1_2.a("Shader creation failed ($name)", "glCreateShader", errors)
            )
          }
          GLES20.glShaderSource(shader, shaderSource)
          val errors2 = g1_2.b()
          if (errors2 != null) {
            throw GLException(
              errors2[0],
              g1_2.a("Shader source failed ($name)", "glShaderSource", errors2)
            )
          }
          GLES20.glCompileShader(shader)
          val errors3 = g1_2.b()
          if (errors3 != null) {
            throw GLException(
              errors3[0],
              g1_2.a("Shader compilation failed ($name)", "glCompileShader", errors3)
            )
          }
          val compileStatus = IntArray(1)
          GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
          // A compile status of 0 is a compile error, not a GL call error. The log is kept, the
          // shader is deleted, and only then is the exception thrown.
          if (compileStatus[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            val errors4 = g1_2.b()
            if (errors4 != null) {
              Log.println(
                Log.WARN,
                "Shader",
                g1_2.a("Failed to retrieve shader info log ($name)", "glGetShaderInfoLog", errors4)
              )
            }
            GLES20.glDeleteShader(shader)
            val errors5 = g1_2.b()
            if (errors5 != null) {
              Log.println(
                Log.WARN,
                "Shader",
                g1_2.a("Failed to free shader ($name)", "glDeleteShader", errors5)
              )
            }
            // GL_NO_ERROR is used as the code because the failure came from the compile status,
            // not from a GL error flag.
            throw GLException(GLES20.GL_NO_ERROR, "Shader compilation failed ($name): $log")
          }
          // The caller owns the returned shader id and must attach and delete it, as the init
          // block does.
          return shader
        }

        // Make the shader valid by placing it right after the #version line if possible
        fun insertAfterVersion(shader: String, snippet: String): String {
          // (?m) lets ^ and $ match at each line. Every #version line gets the snippet after it,
          // so "#version 300 es\nvoid main" becomes "#version 300 es\n#define A 1\nvoid main".
          // quoteReplacement keeps $ or \ in define values from being read as group references.
          val insertedShader =
            Regex("(?m)^(\\s*#\\s*version\\s+.*)$").replace(
              shader,
              "$1\n" + Matcher.quoteReplacement(snippet)
            )
          // Without a #version line the text is unchanged, so the snippet goes at the very start.
          if (insertedShader == shader) {
            return snippet + shader
          }
          return insertedShader
        }

        @Throws(IOException::class)
        fun createProgramSource(
          render: RenderContext,
          vertexShaderFileName: String,
          fragmentShaderFileName: String,
          map: Map<String, String>?
        ): Shader2 {
          // Reads the whole asset as UTF-8 text, and use closes the stream.
          val vertexShader: String =
            render.context.assets.open(vertexShaderFileName).use { value ->
              InputStreamReader(value, StandardCharsets.UTF_8).readText()
            }
          val fragmentShader: String =
            render.context.assets.open(fragmentShaderFileName).use { value ->
              InputStreamReader(value, StandardCharsets.UTF_8).readText()
            }
          // Only the last path segment of each file name is passed on, for use in error messages.
          return Shader2(
            vertexShader,
            fragmentShader,
            map,
            File(vertexShaderFileName).name,
            File(fragmentShaderFileName).name
          )
        }
    }
}
