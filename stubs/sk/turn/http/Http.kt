// Stand-in for the small HTTP client library sk.turn:http (class sk.turn.http.Http), which is not
// served on Maven Central. It holds only the members the app calls and does the real work over
// java.net.HttpURLConnection.
package sk.turn.http

import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class Http(private val url: String, private val method: String) : Closeable {

    /** Told of bytes moved: upload while the request body is written, download while the response is copied. */
    fun interface ProgressListener {
        fun onProgress(upload: Boolean, done: Long, total: Long)
    }

    val requestHeaders = LinkedHashMap<String, String>()
    var progressListener: ProgressListener? = null
    private var data: InputStream? = null
    private var closeData = false
    private var connection: HttpURLConnection? = null
    private var responseCode = -1
    private var responseMessage: String? = null

    fun addHeader(name: String, value: String): Http = apply { requestHeaders[name] = value }

    fun setData(text: String): Http = setData(ByteArrayInputStream(text.toByteArray()), true).apply {
        if (!requestHeaders.containsKey("Content-Length")) addHeader("Content-Length", text.toByteArray().size.toString())
    }

    fun setData(stream: InputStream?, closeWhenSent: Boolean): Http = apply {
        data = stream
        closeData = closeWhenSent
    }

    @Throws(IOException::class)
    fun send(): Http {
        val conn = URL(url).openConnection() as HttpURLConnection
        connection = conn
        conn.requestMethod = method
        conn.instanceFollowRedirects = true
        for ((name, value) in requestHeaders) conn.setRequestProperty(name, value)
        val body = data
        if (body != null) {
            conn.doOutput = true
            val length = requestHeaders["Content-Length"]?.toLongOrNull() ?: -1L
            if (length >= 0) conn.setFixedLengthStreamingMode(length) else conn.setChunkedStreamingMode(8192)
            try {
                conn.outputStream.use { copy(body, it, length, true) }
            } finally {
                if (closeData) body.close()
            }
        }
        responseCode = conn.responseCode
        responseMessage = conn.responseMessage
        return this
    }

    fun getResponseCode(): Int = responseCode

    fun getResponseMessage(): String? = responseMessage

    fun getResponseHeader(name: String): String? = connection?.getHeaderField(name)

    /** The body of the response; for an error status the error body (empty when there is none). */
    @Throws(IOException::class)
    fun getResponseStream(): InputStream {
        val conn = connection ?: throw IOException("Request not sent")
        return if (responseCode >= 400) conn.errorStream ?: ByteArrayInputStream(ByteArray(0)) else conn.inputStream
    }

    @Throws(IOException::class)
    fun getResponseString(): String = getResponseStream().use { it.readBytes().toString(Charsets.UTF_8) }

    /**
     * Copies a response body ([input], of [length] bytes or -1 when unknown) to [output], telling
     * the progress listener; returns the bytes copied.
     */
    @Throws(IOException::class)
    fun transfer(input: InputStream, output: OutputStream, length: Long): Long = input.use { copy(it, output, length, false) }

    private fun copy(input: InputStream, output: OutputStream, length: Long, upload: Boolean): Long {
        val buffer = ByteArray(8192)
        var done = 0L
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            output.write(buffer, 0, n)
            done += n
            progressListener?.onProgress(upload, done, length)
        }
        return done
    }

    override fun close() {
        connection?.disconnect()
        connection = null
    }
}
