/*
 * Exposes a byte array as a seekable channel through one wrapped ByteBuffer, whose position is the
 * shared cursor for reads, writes and seeks and whose limit is the end for all three.
 */
package com.evrivel.realityscan.util

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.SeekableByteChannel

/**
 * The channel is fixed-size over the given array. Writes never grow it, and size() reports the
 * array capacity, or the smaller size set by truncate().
 */
class ByteArraySeekableChannel(data: ByteArray) : SeekableByteChannel {
    val buffer: ByteBuffer = ByteBuffer.wrap(data)
    var open: Boolean = true
    fun checkOpen() {
        if (!open) throw IOException("Channel closed")
    }

    override fun close() {
        open = false
    }

    override fun isOpen() = open
    override fun position(): Long {
        checkOpen()
        return buffer.position().toLong()
    }

    override fun read(dst: ByteBuffer): Int {
        checkOpen()
        // At the limit a read returns -1, while a full dst with data still left returns 0.
        if (!buffer.hasRemaining()) return -1
        val n = minOf(dst.remaining(), buffer.remaining())
        // The slice caps the copy at n bytes without touching this buffer's limit, so the position
        // is advanced by hand afterwards.
        val src = buffer.slice()
        src.limit(n)
        dst.put(src)
        buffer.position(buffer.position() + n)
        return n
    }

    override fun size(): Long {
        checkOpen()
        return buffer.limit().toLong()
    }

    override fun truncate(size: Long): SeekableByteChannel {
        checkOpen()
        if (size < buffer.capacity()) {
            buffer.limit(size.toInt())
            // E.g. capacity 100, position 60, truncate(40): limit and position both become 40.
            if (buffer.position() > size) buffer.position(size.toInt())
        }
        return this
    }

    override fun write(src: ByteBuffer): Int {
        checkOpen()
        val srcLimit = src.remaining()
        val n = minOf(srcLimit, buffer.remaining())
        if (n == 0) return 0
        val src2 = src.slice()
        src2.limit(n)
        buffer.put(src2)
        src.position(src.position() + n)
        return n
    }

    override fun position(newPosition: Long): SeekableByteChannel {
        checkOpen()
        // ByteBuffer throws IllegalArgumentException for a position above the current limit.
        buffer.position(newPosition.toInt())
        return this
    }
}
