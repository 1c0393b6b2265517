// Stand-in for the app store's listing page (https://play.google.com/store/apps/details?id=<package>), which the
// app reads for the latest version name and its "what's new" text: a local server that answers that page with the
// version and the text it is given, in the places the app looks for them.
//
// Start: `java -cp <app class path> standin.store.StoreStandInKt [port] [version] [what's new]` (default 8403),
// then point the app at it with the system property
//   realityscan.servers=play.google.com=http://localhost:8403
package standin.store

import fi.iki.elonen.NanoHTTPD

class StoreStandIn(
    port: Int = 0,
    @Volatile var version: String = "1.8.0",
    @Volatile var whatsNew: String = "Bug fixes and improvements.",
) : NanoHTTPD("localhost", port) {

    val base: String get() = "http://localhost:$listeningPort"

    override fun serve(session: IHTTPSession): Response {
        if (session.method != Method.GET || session.uri != "/store/apps/details" || session.parameters["id"].isNullOrEmpty()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found: ${session.uri}")
        }
        val page = """<!DOCTYPE html><html><head><title>${session.parameters["id"]!!.first()}</title></head><body>
            |<h2>What's new</h2><div itemprop="description">$whatsNew</div>
            |<script>var data = [[["$version"]],null];</script>
            |</body></html>""".trimMargin()
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page)
    }
}

fun main(args: Array<String>) {
    val server = StoreStandIn(args.getOrNull(0)?.toInt() ?: 8403)
    args.getOrNull(1)?.let { server.version = it }
    args.getOrNull(2)?.let { server.whatsNew = it }
    server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    println("Store stand-in on ${server.base}; app setting: -Drealityscan.servers=play.google.com=${server.base}")
    Thread.currentThread().join()
}
