/*
 * Streams a file as an OkHttp request body in chunks of at most 8192 bytes, flushing after each
 * chunk and passing the listener the fraction sent so far, from above 0 up to 1.
 */
package com.evrivel.realityscan.sketchfab

import java.io.File
import java.io.FileInputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

private const val SEGMENT_SIZE = 8192L

internal class ModelFileBody (
    private val contentType: MediaType?,
    private val file: File,
    private val listener: ((Float) -> Unit)?
) : RequestBody()
{
    override fun contentType(): MediaType? = contentType

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink)
    {
        val length = file.length()
        var uploaded = 0L
        FileInputStream(file).source().use { source ->
            while (true) {
                // A 20000-byte file that reads in full chunks reports 0.4096, 0.8192, then 1.0.
                val read = source.read(sink.buffer, SEGMENT_SIZE)
                if (read == -1L) break
                uploaded += read
                sink.flush()
                // An empty file hits -1 on the first read, so the listener never fires and nothing
                // divides by zero.
                listener?.invoke(uploaded.toFloat() / length)
            }
        }
    }
}
