package com.evrivel.realityscan.glutil

import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLException
import android.util.Log
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import java.io.Closeable

/**
 * A vertex array object over [buffers]: buffer i feeds the vertex attribute at location i (a null
 * buffer leaves its location unused), drawn as [drawMode] with [indexBuffer] when one is given.
 * The mesh does not own the buffers.
 */
class Mesh(val drawMode: Int, buffers: Array<out GpuBuffer?>, val indexBuffer: GpuBuffer?) : Closeable {

    constructor(mode: PrimitiveMode, buffers: Array<out GpuBuffer?>, indexBuffer: GpuBuffer?) :
        this(mode.glesEnum, buffers, indexBuffer)

    val vertexBuffers: List<GpuBuffer> = buffers.filterNotNull()
    val vertexArrayIds = IntArray(1)

    init {
        try {
            GLES30.glGenVertexArrays(1, vertexArrayIds, 0)
            check("Failed to generate vertex array", "glGenVertexArrays")
            GLES30.glBindVertexArray(vertexArrayIds[0])
            check("Failed to bind vertex array", "glBindVertexArray")
            buffers.forEachIndexed { location, buffer ->
                buffer?.bind()
                buffer?.bindVertexAttribute(location)
            }
            // The element buffer binding is part of the vertex array state.
            indexBuffer?.bind()
            GLES30.glBindVertexArray(0)
            check("Failed to unbind vertex array", "glBindVertexArray")
        } catch (e: Throwable) {
            close()
            throw e
        }
    }

    override fun close() {
        if (vertexArrayIds[0] != 0) {
            GLES30.glDeleteVertexArrays(1, vertexArrayIds, 0)
            g1_2.b()?.let { Log.println(Log.WARN, "Mesh", g1_2.a("Failed to free vertex array", "glDeleteVertexArrays", it)) }
            vertexArrayIds[0] = 0
        }
    }

    private fun check(reason: String, api: String) {
        g1_2.b()?.let { throw GLException(it[0], g1_2.a(reason, api, it)) }
    }

    /** How the vertices are assembled. */
    enum class PrimitiveMode(val glesEnum: Int) {
        POINTS(GLES20.GL_POINTS),
        LINES(GLES20.GL_LINES),
        LINE_LOOP(GLES20.GL_LINE_LOOP),
        LINE_STRIP(GLES20.GL_LINE_STRIP),
        TRIANGLES(GLES20.GL_TRIANGLES),
        TRIANGLE_STRIP(GLES20.GL_TRIANGLE_STRIP),
        TRIANGLE_FAN(GLES20.GL_TRIANGLE_FAN)
    }
}
