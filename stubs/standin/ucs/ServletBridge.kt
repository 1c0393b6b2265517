// Part of the stand-in for the cloud processing service (see UcsStandIn.kt): hands one request of
// the stand-in's HTTP server (NanoHTTPD) to the socket.io server library as a servlet request and
// turns the servlet response back into a NanoHTTPD response. The library's long-polling transport
// holds a poll open through the servlet async API; the bridge waits for it here.
package standin.ucs

import fi.iki.elonen.NanoHTTPD
import io.socket.engineio.server.EngineIoServer
import jakarta.servlet.AsyncContext
import jakarta.servlet.AsyncListener
import jakarta.servlet.ReadListener
import jakarta.servlet.ServletInputStream
import jakarta.servlet.ServletOutputStream
import jakarta.servlet.WriteListener
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.PrintWriter
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal object ServletBridge {
    /** How long a poll is held open before it is answered with nothing. */
    private const val POLL_MILLIS = 20_000L

    fun handle(engine: EngineIoServer, http: NanoHTTPD.IHTTPSession, body: ByteArray): NanoHTTPD.Response {
        val attributes = HashMap<String, Any?>()
        val out = ByteArrayOutputStream()
        val writer = PrintWriter(out, true)
        val headers = LinkedHashMap<String, String>()
        var status = 200
        var contentType = "text/plain"
        val done = CountDownLatch(1)
        var asyncStarted = false
        var listener: AsyncListener? = null
        val input = ByteArrayInputStream(body)

        // Only addListener and complete act here; getRequest and getResponse give null, and
        // dispatch and setTimeout do nothing, unlike a container's AsyncContext.
        val async = proxy<AsyncContext> { name, args ->
            when (name) {
                "addListener" -> { listener = args[0] as AsyncListener; null }
                "complete" -> { done.countDown(); null }
                else -> null
            }
        }
        // Methods not answered below give null, false or 0, where a container gives real values;
        // getHeaders gives at most one value, and the input stream ignores its ReadListener, which
        // a container would call back.
        val request = proxy<HttpServletRequest> { name, args ->
            when (name) {
                "getMethod" -> http.method.name
                "getQueryString" -> http.queryParameterString
                "getHeader" -> http.headers[(args[0] as String).lowercase()]
                "getHeaderNames" -> Collections.enumeration(http.headers.keys)
                "getHeaders" -> Collections.enumeration(listOfNotNull(http.headers[(args[0] as String).lowercase()]))
                "getAttribute" -> attributes[args[0] as String]
                "setAttribute" -> { attributes[args[0] as String] = args[1]; null }
                "getContentLength" -> body.size
                "getInputStream" -> object : ServletInputStream() {
                    override fun read() = input.read()
                    override fun read(b: ByteArray, off: Int, len: Int) = input.read(b, off, minOf(len, b.size - off))
                    override fun isFinished() = input.available() == 0
                    override fun isReady() = true
                    override fun setReadListener(readListener: ReadListener?) {}
                }
                "isAsyncSupported" -> true
                "isAsyncStarted" -> asyncStarted
                "startAsync" -> { asyncStarted = true; async }
                "getAsyncContext" -> async
                else -> null
            }
        }
        // addHeader here replaces an earlier value of the same name, where
        // HttpServletResponse.addHeader adds another.
        val response = proxy<HttpServletResponse> { name, args ->
            when (name) {
                "setStatus" -> { status = args[0] as Int; null }
                "setContentType" -> { contentType = args[0] as String; null }
                "addHeader", "setHeader" -> { headers[args[0] as String] = args[1] as String; null }
                "getWriter" -> writer
                "getOutputStream" -> object : ServletOutputStream() {
                    override fun write(b: Int) = out.write(b)
                    override fun isReady() = true
                    override fun setWriteListener(writeListener: WriteListener?) {}
                }
                else -> null
            }
        }

        engine.handleRequest(request, response)
        if (asyncStarted && !done.await(POLL_MILLIS, TimeUnit.MILLISECONDS)) {
            // Nothing to send in time: the transport answers the poll with a no-op.
            listener?.onTimeout(null)
            done.await(POLL_MILLIS, TimeUnit.MILLISECONDS)
        }
        writer.flush()
        val bytes = out.toByteArray()
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.lookup(status) ?: NanoHTTPD.Response.Status.OK,
            contentType, ByteArrayInputStream(bytes), bytes.size.toLong()).apply {
            headers.forEach { (name, value) -> addHeader(name, value) }
        }
    }

    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            val result = answer(method.name, args ?: emptyArray())
            when {
                result != null -> result
                method.returnType == java.lang.Boolean.TYPE -> false
                method.returnType == Integer.TYPE -> 0
                method.returnType == java.lang.Long.TYPE -> 0L
                else -> null
            }
        } as T
}
