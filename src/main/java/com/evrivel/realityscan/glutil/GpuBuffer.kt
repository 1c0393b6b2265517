/*
 * Wraps one OpenGL ES buffer object whose entries are a fixed number of values of a fixed byte
 * size. The constructor generates the name and uploads optional initial data, deleting the name if
 * either step fails. uploadData replaces the contents from one direct ByteBuffer, while uploadFrom
 * streams entries through a staging buffer in chunks filled by a suspend callback. Both grow GPU
 * storage only when needed and record the bytes written in populatedSize.
 */
package com.evrivel.realityscan.glutil

import android.opengl.GLES20
import android.opengl.GLException
import android.util.Log
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min

open class GpuBuffer(
    val target: Int,
    val componentType: Int,
    val valueSize: Int,
    val valuesPerEntry: Int,
    entries: ByteBuffer?
) : Closeable {

    /**
     * Holds the GL name in slot 0; 0 means no buffer exists, which close checks before deleting.
     */
    val bufferName = IntArray(1)
    var capacityBytes = 0
    var populatedSize = 0

    init {
        require(valueSize > 0) { "Value type size must be positive" }
        require(valuesPerEntry > 0) { "Values per entry must be positive" }
        require(
            entries == null || entries.limit() == 0 || entries.isDirect
        ) { "If non-null/empty, entries buffer must be a direct buffer" }

        try {
            // Create a buffer object name
            GLES20.glGenBuffers(1, bufferName, 0)
            checkGlError("Failed to generate buffers", "glGenBuffers")
            check(bufferName[0] != 0) { "Failed to generate buffers" }

            uploadData(entries)
        } catch (e: Throwable) {
            // If we failed at any step, free the buffer.
            close()
            throw e
        }
    }

    /** Binds this buffer.  */
    public fun bind() {
        GLES20.glBindBuffer(target, bufferName[0])
        checkGlError("Failed to bind buffer", "glBindBuffer")
    }

    /** Binds this buffer to the vertex attribute at the given index.  */
    public fun bindVertexAttribute(index: Int) {
        // Stride 0 and offset 0 read tightly packed entries from the start of whatever buffer is
        // bound to GL_ARRAY_BUFFER, so bind must be called first with an array-buffer target.
        GLES20.glVertexAttribPointer(index, valuesPerEntry, componentType, false, 0, 0)
        checkGlError("Failed to associate vertex buffer with vertex array", "glVertexAttribPointer")

        GLES20.glEnableVertexAttribArray(index)
        checkGlError("Failed to enable vertex buffer", "glEnableVertexAttribArray")
    }

    /**
     * Errors here are only logged, so the constructor's failure path rethrows the original
     * exception, and resetting the name makes repeat calls do nothing.
     */
    override fun close() {
        if (bufferName[0] != 0) {
            GLES20.glDeleteBuffers(1, bufferName, 0)
            logGlError("Failed to free buffer object", "glDeleteBuffers")
            bufferName[0] = 0
        }
    }

    /**
     * Uploads [count] entries in chunks; [getActionFromBackgroundThread] fills each chunk
     * with the entries starting at the given entry offset before it is sent to the GPU.
     */
    public suspend fun uploadFrom(count: Int, getActionFromBackgroundThread: suspend (ByteBuffer, Int) -> Unit) {
        if (count == 0) {
            populatedSize = 0
            return
        }

        GLES20.glBindBuffer(target, bufferName[0])
        checkGlError("Failed to bind vertex buffer object", "glBindBuffer")

        val entrySize = valueSize * valuesPerEntry
        val requiredCapacity = entrySize * count
        // Reallocating with null data discards the old contents, but every entry is rewritten
        // below anyway.
        if (capacityBytes < requiredCapacity) {
            GLES20.glBufferData(target, requiredCapacity, null, GLES20.GL_DYNAMIC_DRAW)
            checkGlError("Failed to create vertex buffer object", "glBufferData")
            capacityBytes = requiredCapacity
        }

        // Chunks hold whole entries: with entrySize 12, 4000000 % 12 is 4, so a chunk is 3999996
        // bytes, or less when the whole upload is smaller.
        val readSize = min(requiredCapacity, MAX_UPLOAD_SIZE - MAX_UPLOAD_SIZE % entrySize)
        val mappedBuffer = ByteBuffer.allocateDirect(readSize).order(ByteOrder.nativeOrder())
        var entryOffset = 0
        mappedBuffer.clear()
        // Trims the limit for a final partial chunk; for example, 1000000 entries of 12 bytes fill
        // three chunks of 333333 entries and leave 1, so the limit becomes 12.
        if (count - entryOffset < mappedBuffer.remaining() / entrySize) {
            mappedBuffer.limit((count - entryOffset) * entrySize)
        }
        getActionFromBackgroundThread(mappedBuffer, entryOffset)
        while (true) {
            // The callback may advance the position, and glBufferSubData reads from it, so rewind
            // restarts the chunk at byte 0.
            mappedBuffer.rewind()
            // Rebinds on each pass because other GL code may bind another buffer while the
            // callback is suspended.
            GLES20.glBindBuffer(target, bufferName[0])
            checkGlError("Failed to bind vertex buffer object", "glBindBuffer")
            GLES20.glBufferSubData(target, entryOffset * entrySize, mappedBuffer.limit(), mappedBuffer)
            checkGlError("Failed to populate vertex buffer object", "glBufferSubData")
            entryOffset += mappedBuffer.limit() / entrySize
            if (entryOffset >= count) break
            mappedBuffer.clear()
            if (count - entryOffset < mappedBuffer.remaining() / entrySize) {
                mappedBuffer.limit((count - entryOffset) * entrySize)
            }
            getActionFromBackgroundThread(mappedBuffer, entryOffset)
        }
        // Equals count * entrySize, since the loop stops once every entry has been sent.
        populatedSize = entryOffset * entrySize
    }

    public suspend fun upload(count: Int, getActionFromBackgroundThread: suspend (ByteBuffer, Int) -> Unit) {
        uploadFrom(count) { buffer, entryOffset -> getActionFromBackgroundThread(buffer, entryOffset) }
    }

    public fun uploadData(buffer: ByteBuffer?) {
        if (buffer == null || buffer.limit() == 0) {
            populatedSize = 0
            return
        }

        require(buffer.isDirect) { "If non-null/empty, entries buffer must be a direct buffer" }
        // For example, valueSize 4 and limit 24 give 6 values, which passes with valuesPerEntry 3
        // but fails with 4.
        require(buffer.limit() % valueSize == 0) { "Buffer size must be a multiple of bytes-per-entry" }
        require((buffer.limit() / valueSize) % valuesPerEntry == 0) { "Buffer size must be a multiple of values-per-entry" }

        GLES20.glBindBuffer(target, bufferName[0])
        checkGlError("Failed to bind vertex buffer object", "glBindBuffer")

        buffer.rewind()
        // Data that fits overwrites the start of the existing storage and leaves older bytes past
        // it; larger data reallocates storage of exactly its size.
        if (buffer.limit() <= capacityBytes) {
            GLES20.glBufferSubData(target, 0, buffer.limit(), buffer)
            checkGlError("Failed to populate vertex buffer object", "glBufferSubData")
        } else {
            GLES20.glBufferData(target, buffer.limit(), buffer, GLES20.GL_DYNAMIC_DRAW)
            checkGlError("Failed to populate vertex buffer object", "glBufferData")
            capacityBytes = buffer.limit()
        }

        populatedSize = buffer.limit()
    }

    /** Throws a [GLException] carrying the first pending GL error, if there is one. */
    private fun checkGlError(reason: String, api: String) {
        val errors = g1_2.b()
        if (errors != null) {
            throw GLException((errors[0] as Number).toInt(), g1_2.a(reason, api, errors))
        }
    }

    /** Logs pending GL errors as a warning instead of throwing. */
    private fun logGlError(reason: String, api: String) {
        val errors = g1_2.b()
        if (errors != null) {
            Log.println(Log.WARN, "GpuBuffer", g1_2.a(reason, api, errors))
        }
    }

    companion object {
        /**
         * Caps the staging buffer allocated per uploadFrom call, not the total buffer size.
         */
        private const val MAX_UPLOAD_SIZE = 4000000 // 4MB
    }

}
