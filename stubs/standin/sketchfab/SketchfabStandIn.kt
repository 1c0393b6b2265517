// Stand-in for the model-hosting site on this machine: its OAuth pages (the browser authorize page, which sends
// the browser back to the app with a code, and the code/refresh-token exchange the account service makes) and the
// parts of its v3 API the app calls (GET /v3/me with the account type, POST /v3/models as a multipart upload,
// GET /v3/models/{uid}, PUT /v3/models/{uid} with a new model file), plus a plain page for each model's link.
// A local server: it issues its own tokens for local users and keeps the uploaded models (fields and file) in memory;
// save and load keep what it issued and holds in a folder between starts (the device does so with --data).
//
// Start: `java -cp <app class path> standin.sketchfab.SketchfabStandInKt [port]` (default 8404), then point the app
// at it with the system property realityscan.servers=sketchfab.com=http://localhost:8404,api.sketchfab.com=http://localhost:8404
// and the account stand-in with its `sketchfab` base.
package standin.sketchfab

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class SketchfabStandIn(port: Int = 0) : NanoHTTPD("localhost", port) {

    class Account(val uid: String, val username: String, var type: String)

    class Model(val uid: String, val owner: String) {
        /** The form fields of the upload, as sent (tags space-separated, categories comma-separated). */
        val fields = ConcurrentHashMap<String, String>()
        @Volatile var fileName = ""
        @Volatile var file = ByteArray(0)
        /** How many times a new model file replaced the first one. */
        @Volatile var updates = 0
        val name get() = fields["name"].orEmpty()
    }

    val accounts = ConcurrentHashMap<String, Account>()
    val models = ConcurrentHashMap<String, Model>()
    private val codes = ConcurrentHashMap<String, String>()
    private val accessTokens = ConcurrentHashMap<String, String>()
    private val refreshTokens = ConcurrentHashMap<String, String>()

    /** The account type (basic, plus, pro, ...) new accounts get; basic accounts may only publish public models. */
    @Volatile var accountType = "basic"

    /** Every request made, as "METHOD /path", in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val base: String get() = "http://localhost:$listeningPort"

    /** The environment setting (system property realityscan.servers) that points the app here. */
    fun serverSetting(): String = "sketchfab.com=$base,api.sketchfab.com=$base"

    fun account(username: String): Account =
        accounts.getOrPut(username) { Account(UUID.randomUUID().toString().replace("-", ""), username, accountType) }

    override fun serve(session: IHTTPSession): Response {
        val path = session.uri.trimEnd('/')
        requests += "${session.method} $path"
        return try {
            // The whole body is read first, also for a request that is refused, so that the next request on the
            // same connection starts where it should.
            route(session, session.method.name, path, body(session))
        } catch (e: Exception) {
            error(Response.Status.INTERNAL_ERROR, e.toString())
        }
    }

    private fun route(http: IHTTPSession, method: String, path: String, body: ByteArray): Response {
        val parts = path.trim('/').split('/')
        when {
            method == "GET" && path == "/oauth2/authorize" -> return authorize(http)
            method == "POST" && path == "/oauth2/token" -> return token(body)
            method == "GET" && parts.size == 2 && parts[0] == "3d-models" -> {
                val model = models[parts[1].substringAfterLast('-')] ?: return error(Response.Status.NOT_FOUND, "No model ${parts[1]}")
                val first = listOf("description", "categories", "tags", "private", "license")
                val fields = model.fields.entries.filter { it.key != "name" }.sortedBy { first.indexOf(it.key).let { i -> if (i < 0) 99 else i } }
                    .joinToString("") { "<li>${it.key}: ${it.value}</li>" }
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                    "<html><body><h1>${model.name}</h1><p>${model.fileName}, ${model.file.size} bytes, replaced ${model.updates} times</p><ul>$fields</ul>" +
                        "</body></html>")
            }
            parts.firstOrNull() != "v3" -> return error(Response.Status.NOT_FOUND, path)
        }
        val user = http.headers["authorization"]?.removePrefix("Bearer ")?.let { accessTokens[it] }
            ?: return error(Response.Status.UNAUTHORIZED, "Invalid or missing access token")
        val account = account(user)
        return when {
            method == "GET" && parts == listOf("v3", "me") -> json(Response.Status.OK, JsonObject().apply {
                addProperty("uid", account.uid)
                addProperty("username", account.username)
                addProperty("displayName", account.username.replaceFirstChar { it.uppercase() })
                addProperty("account", account.type)
                addProperty("profileUrl", "$base/${account.username}")
                addProperty("isLimited", false)
            })
            method == "POST" && parts == listOf("v3", "models") -> {
                val form = multipart(http, body)
                val file = form["modelFile"] ?: return error(Response.Status.BAD_REQUEST, "modelFile missing")
                if (form["private"]?.second.contentEquals("true".toByteArray()) && account.type == "basic") {
                    return error(Response.Status.FORBIDDEN, "Private models need a paid account")
                }
                val model = Model(UUID.randomUUID().toString().replace("-", ""), user)
                form.filterKeys { it != "modelFile" }.forEach { (name, value) -> model.fields[name] = value.second.toString(Charsets.UTF_8) }
                model.fileName = file.first.orEmpty()
                model.file = file.second
                models[model.uid] = model
                json(Response.Status.CREATED, JsonObject().apply {
                    addProperty("uid", model.uid)
                    addProperty("uri", "$base/v3/models/${model.uid}")
                })
            }
            parts.size == 3 && parts[1] == "models" -> {
                val model = models[parts[2]]?.takeIf { it.owner == user } ?: return error(Response.Status.NOT_FOUND, "No model ${parts[2]}")
                when (method) {
                    "GET" -> json(Response.Status.OK, modelJson(model))
                    "PUT" -> {
                        val file = multipart(http, body)["modelFile"] ?: return error(Response.Status.BAD_REQUEST, "modelFile missing")
                        model.fileName = file.first.orEmpty()
                        model.file = file.second
                        model.updates++
                        newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", "")
                    }
                    else -> error(Response.Status.METHOD_NOT_ALLOWED, method)
                }
            }
            else -> error(Response.Status.NOT_FOUND, path)
        }
    }

    /** What save keeps: what the site issued and holds. */
    private class Kept(
        val accounts: Map<String, Account>, val models: Map<String, Model>, val codes: Map<String, String>,
        val accessTokens: Map<String, String>, val refreshTokens: Map<String, String>,
    )

    /** Keeps the accounts, models and tokens in [dir] (sketchfab.json), for [load]. */
    fun save(dir: File) {
        dir.mkdirs()
        File(dir, "sketchfab.json").writeText(Gson().toJson(Kept(accounts, models, codes, accessTokens, refreshTokens)))
    }

    /** Takes back what [save] kept in [dir], if anything. */
    fun load(dir: File) {
        val kept = File(dir, "sketchfab.json").takeIf { it.isFile }?.let { Gson().fromJson(it.readText(), Kept::class.java) } ?: return
        accounts.putAll(kept.accounts)
        models.putAll(kept.models)
        codes.putAll(kept.codes)
        accessTokens.putAll(kept.accessTokens)
        refreshTokens.putAll(kept.refreshTokens)
    }

    /** The link of a model's page: its name made into a slug, then its uid after the last dash. */
    fun viewerUrl(model: Model): String =
        "$base/3d-models/" + model.name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-').ifEmpty { "model" } + "-" + model.uid

    private fun modelJson(model: Model) = JsonObject().apply {
        addProperty("uid", model.uid)
        addProperty("uri", "$base/v3/models/${model.uid}")
        addProperty("viewerUrl", viewerUrl(model))
        addProperty("name", model.name)
        addProperty("description", model.fields["description"].orEmpty())
        addProperty("isPrivate", model.fields["private"] == "true")
        addProperty("license", model.fields["license"].orEmpty())
        add("tags", JsonArray().apply { model.fields["tags"].orEmpty().split(' ').filter { it.isNotEmpty() }.forEach { add(it) } })
        add("categories", JsonArray().apply { model.fields["categories"].orEmpty().split(',').filter { it.isNotEmpty() }.forEach { add(it) } })
    }

    /** The browser sign-in and consent page: lets the local user in and sends the browser back to redirect_uri with a code. */
    private fun authorize(http: IHTTPSession): Response {
        val redirect = http.parameters["redirect_uri"]?.firstOrNull() ?: return error(Response.Status.BAD_REQUEST, "redirect_uri missing")
        val user = http.parameters["user"]?.firstOrNull() ?: "localuser"
        account(user)
        val code = UUID.randomUUID().toString().replace("-", "")
        codes[code] = user
        val location = redirect + (if ('?' in redirect) "&" else "?") + "code=$code"
        return newFixedLengthResponse(Response.Status.REDIRECT, "text/html", "<a href=\"$location\">Continue</a>").apply {
            addHeader("Location", location)
        }
    }

    /** The token exchange (form-encoded): an authorization code or a refresh token gives a new token pair. */
    private fun token(body: ByteArray): Response {
        val form = body.toString(Charsets.UTF_8).split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val user = when (form["grant_type"]) {
            "authorization_code" -> form["code"]?.let { codes.remove(it) }
            "refresh_token" -> form["refresh_token"]?.let { refreshTokens.remove(it) }
            else -> null
        } ?: return json(Response.Status.BAD_REQUEST, JsonObject().apply { addProperty("error", "invalid_grant") })
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = user
        refreshTokens[refresh] = user
        return json(Response.Status.OK, JsonObject().apply {
            addProperty("access_token", access)
            addProperty("token_type", "Bearer")
            addProperty("expires_in", 36000)
            addProperty("refresh_token", refresh)
            addProperty("scope", "read write")
        })
    }

    /** The parts of a multipart/form-data body: name to (file name, content). */
    private fun multipart(http: IHTTPSession, data: ByteArray): Map<String, Pair<String?, ByteArray>> {
        val boundary = http.headers["content-type"]?.substringAfter("boundary=", "")?.trim('"')
            ?.takeIf { it.isNotEmpty() } ?: return emptyMap()
        val text = String(data, Charsets.ISO_8859_1) // one char per byte, so indexes are byte offsets
        val result = LinkedHashMap<String, Pair<String?, ByteArray>>()
        var start = text.indexOf("--$boundary")
        while (start >= 0) {
            val headerStart = start + boundary.length + 4 // after "--boundary\r\n"
            if (text.startsWith("--", start + boundary.length + 2)) break
            val headerEnd = text.indexOf("\r\n\r\n", headerStart).takeIf { it >= 0 } ?: break
            val next = text.indexOf("\r\n--$boundary", headerEnd).takeIf { it >= 0 } ?: break
            val headers = text.substring(headerStart, headerEnd)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (name != null) result[name] = fileName to data.copyOfRange(headerEnd + 4, next)
            start = next + 2
        }
        return result
    }

    private fun body(http: IHTTPSession): ByteArray {
        val length = http.headers["content-length"]?.toIntOrNull() ?: 0
        val out = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = http.inputStream.read(out, read, length - read)
            if (n < 0) break
            read += n
        }
        return out
    }

    private fun json(status: Response.IStatus, body: JsonObject) = newFixedLengthResponse(status, "application/json", body.toString())

    private fun error(status: Response.IStatus, detail: String) =
        json(status, JsonObject().apply { addProperty("detail", detail) })
}

fun main(args: Array<String>) {
    val server = SketchfabStandIn(args.firstOrNull()?.toInt() ?: 8404)
    server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    println("Model-hosting stand-in on ${server.base}; app setting: -Drealityscan.servers=${server.serverSetting()}")
    Thread.currentThread().join()
}
