// Stand-in for the telemetry endpoint (the data router the analytics events are posted to): a
// plain local server that records every post it receives, with its query parameters, and keeps
// them in memory and, when a file is given, as JSON lines in that file.
//
// Start: `java -cp <app class path> standin.telemetry.TelemetryStandInKt [port] [file]` (default 8402),
// then point the app at it with the system property
//   realityscan.servers=telemetry.example=http://localhost:8402
package standin.telemetry

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.util.Collections

class TelemetryStandIn(port: Int = 0, private val log: File? = null) : NanoHTTPD("localhost", port) {

    class Post(val query: Map<String, String>, val body: JsonObject)

    val posts: MutableList<Post> = Collections.synchronizedList(mutableListOf())

    val base: String get() = "http://localhost:$listeningPort"

    /** The events received: a batch post ({"Events": [...]}) counts as its events. */
    fun events(): List<JsonObject> = synchronized(posts) {
        posts.flatMap { p -> p.body.getAsJsonArray("Events")?.map { it.asJsonObject } ?: listOf(p.body) }
    }

    override fun serve(session: IHTTPSession): Response {
        if (session.method != Method.POST || session.uri != "/datarouter/api/v1/public/data") {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found: ${session.uri}")
        }
        val length = session.headers["content-length"]?.toIntOrNull() ?: 0
        val bytes = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = session.inputStream.read(bytes, read, length - read)
            if (n < 0) break
            read += n
        }
        val body = try {
            JsonParser.parseString(bytes.toString(Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "Body is not a JSON object")
        }
        val post = Post(session.parameters.mapValues { it.value.firstOrNull().orEmpty() }, body)
        posts += post
        log?.appendText(JsonObject().apply {
            add("query", JsonParser.parseString(com.google.gson.Gson().toJson(post.query)))
            add("body", body)
        }.toString() + "\n")
        return newFixedLengthResponse(Response.Status.OK, "text/plain", "")
    }
}

fun main(args: Array<String>) {
    val server = TelemetryStandIn(args.getOrNull(0)?.toInt() ?: 8402, args.getOrNull(1)?.let { File(it) })
    server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    println("Telemetry stand-in on ${server.base}; app setting: -Drealityscan.servers=telemetry.example=${server.base}")
    Thread.currentThread().join()
}
