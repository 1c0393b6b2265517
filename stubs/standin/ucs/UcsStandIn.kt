// Stand-in for the app's cloud backend on this machine: the account and sign-in service (browser
// authorize page, token and refresh, account id and name in the access token, EULA fetch and
// accept, config) and the REST part of the cloud processing service (sessions, assets, blob
// upload and download, post-process), and the account link to the model-hosting site (the OAuth code exchange
// with the site, the site token of a linked account); its live part (the socket session: uploads, tasks,
// finalisation) is LiveProcessing, served here under /ucs/v1/socket.io. A plain local server: it
// issues and checks its own tokens for local users and keeps what is uploaded in memory; save and load keep
// what it issued and holds in a folder between starts (the device does so with --data).
//
// Start: `java -cp <app class path> standin.ucs.UcsStandInKt [port]` (default 8401), then point the
// app at it with the system property
//   realityscan.servers=scan-backend.example=http://localhost:8401/ucs,scan-backend-dev.example=http://localhost:8401/ucs,accounts.example=http://localhost:8401,accounts-dev.example=http://localhost:8401,eula.example=http://localhost:8401,eula-dev.example=http://localhost:8401
package standin.ucs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class UcsStandIn(
    port: Int = 0,
    /** Lifetime of an access token; 0 gives tokens that are already due for refresh. */
    var accessTtlSeconds: Long = 3600,
    var refreshTtlSeconds: Long = 30L * 24 * 3600,
) : NanoHTTPD("localhost", port) {

    class Account(val id: String, val displayName: String)
    private class Token(val accountId: String, val expiresAt: Date)
    class Blob(val id: String, val contentType: String, val md5: String, val size: Long) {
        /** Kept in a file of its own by save, not in the JSON. */
        @Volatile @Transient var data: ByteArray? = null
    }
    class Asset(val id: String, val blob: Blob, val path: String, val metaData: JsonObject?) {
        /** Made by the service (an output), not uploaded. */
        @Volatile var generated = false
    }
    class Job(val id: String, val created: Date, var state: String, var progress: Float?)
    class Session(val id: String, val accountId: String, val created: Date = Date()) {
        var state = "active"
        /** The link of the session's model on the model-hosting site, once published there. */
        var exportLink: String? = null
        val assets = mutableListOf<Asset>()
        val jobs = mutableListOf<Job>()
    }

    private val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create()
    private val secret = UUID.randomUUID().toString().toByteArray()
    private val accounts = ConcurrentHashMap<String, Account>()
    private val codes = ConcurrentHashMap<String, String>()
    private val accessTokens = ConcurrentHashMap<String, Token>()
    private val refreshTokens = ConcurrentHashMap<String, Token>()
    private val eulaAcceptances = ConcurrentHashMap.newKeySet<String>()
    val sessions = ConcurrentHashMap<String, Session>()
    val blobs = ConcurrentHashMap<String, Blob>()
    val postProcessJobs = ConcurrentHashMap<String, Asset>()

    /** The model-hosting site's base URL (its OAuth token exchange), for accounts linked to it. */
    var sketchfab: String? = null
    /** The site's token pair (access, refresh) of each linked account. */
    val sketchfabLinks = ConcurrentHashMap<String, Pair<String, String>>()

    /** Builds older than this (header App-Build) are told to upgrade (HTTP 426). */
    var minAppBuild = 0

    val eulaKey = "realityscan"
    var eulaVersion = 1

    /** The live (socket) part of the processing service. */
    val live = LiveProcessing(this)

    /** Every request the app made, as "METHOD /path", in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val base: String get() = "http://localhost:$listeningPort"

    fun account(id: String, displayName: String): Account = accounts.getOrPut(id) { Account(id, displayName) }

    fun createSession(accountId: String): Session = Session(UUID.randomUUID().toString(), accountId).also { sessions[it.id] = it }

    fun isEulaAccepted(accountId: String) = "$accountId/$eulaVersion" in eulaAcceptances

    /** The environment setting (system property realityscan.servers) that points the app here. */
    fun serverSetting(): String = listOf("scan-backend.example", "scan-backend-dev.example").joinToString(",") { "$it=$base/ucs" } + "," +
        listOf("accounts.example", "accounts-dev.example", "eula.example", "eula-dev.example").joinToString(",") { "$it=$base" }

    override fun serve(session: IHTTPSession): Response {
        val path = session.uri
        requests += "${session.method} $path"
        return try {
            route(session, session.method.name, path)
        } catch (e: Exception) {
            error(Response.Status.INTERNAL_ERROR, "internal", e.toString())
        }.apply {
            // One request per connection: a kept connection that the server drops after its read timeout (or
            // after a request whose body was not read) would fail the client's next upload on it.
            addHeader("Connection", "close")
            closeConnection(true)
        }
    }

    private fun route(http: IHTTPSession, method: String, path: String): Response {
        val parts = path.trim('/').split('/')
        when {
            method == "GET" && path == "/id/authorize" -> return authorize(http)
            path.startsWith("/eulatracking/api/eos/v1/agreements/") -> return eula(http, method, parts.drop(5))
            path.startsWith("/blobs/") -> return blob(http, method, parts[1])
            path.startsWith("/ucs/v1/socket.io") -> return live.handle(http, if (method == "POST") body(http) else ByteArray(0))
            !path.startsWith("/ucs/v1/") -> return error(Response.Status.NOT_FOUND, "not_found", path)
        }
        val p = parts.drop(2)
        if ((http.headers["app-build"]?.toIntOrNull() ?: 0) < minAppBuild) {
            return error(UPGRADE_REQUIRED, "upgrade_required", "App build too old")
        }
        when {
            method == "POST" && p == listOf("token") -> {
                val code = json(http).get("code")?.asString
                val accountId = code?.let { codes.remove(it) }
                    ?: return error(Response.Status.BAD_REQUEST, "invalid_grant", "Unknown or used authorization code")
                return ok(issueTokens(accountId))
            }
            method == "POST" && p == listOf("refresh_token") -> {
                val old = json(http).get("refreshToken")?.asString
                val token = old?.let { refreshTokens.remove(it) }
                if (token == null || token.expiresAt.before(Date())) {
                    return error(Response.Status.UNAUTHORIZED, "invalid_token", "Refresh token unknown or expired")
                }
                return ok(issueTokens(token.accountId))
            }
            method == "GET" && p == listOf("config") -> return ok(JsonObject().apply {
                addProperty("epicAuthorizeUrl", "$base/id/authorize?client_id=local&redirect_uri=${enc("eos.local://login/auth")}&response_type=code")
                addProperty("sketchfabAuthorizeUrl", "${sketchfab ?: base}/oauth2/authorize/?client_id=local&redirect_uri=${enc("eos.local://sketchfab/auth")}&response_type=code")
                addProperty("eulaServiceBaseUrl", "$base/eulatracking")
                addProperty("eulaKey", eulaKey)
                addProperty("canAccessAdvancedSettings", false)
                addProperty("maxPhotoCount", 200)
            })
        }
        val accountId = bearer(http) ?: return error(Response.Status.UNAUTHORIZED, "unauthorized", "Missing or expired access token")
        when {
            method == "POST" && p == listOf("sessions", "list") -> {
                val ids = json(http).getAsJsonArray("ids")?.map { it.asString }.orEmpty()
                val found = JsonObject()
                ids.mapNotNull { sessions[it] }.filter { it.accountId == accountId }.forEach { found.add(it.id, sessionJson(it)) }
                return ok(JsonObject().apply { add("sessions", found) })
            }
            method == "POST" && p == listOf("sketchfab", "link") -> {
                val code = json(http).get("sketchfabAuthCode")?.asString
                    ?: return error(Response.Status.BAD_REQUEST, "invalid_request", "sketchfabAuthCode missing")
                val site = sketchfab ?: return error(Response.Status.SERVICE_UNAVAILABLE, "sketchfab_unavailable", "No model-hosting site")
                val tokens = siteToken(site, "grant_type=authorization_code&code=" + enc(code))
                    ?: return error(Response.Status.BAD_REQUEST, "sketchfab_link_failed", "The site refused the code")
                sketchfabLinks[accountId] = tokens
                return ok(JsonObject())
            }
            method == "POST" && p == listOf("sketchfab", "token") -> {
                val link = sketchfabLinks[accountId] ?: return error(Response.Status.NOT_FOUND, "sketchfab_not_linked", "No linked account")
                val tokens = siteToken(sketchfab!!, "grant_type=refresh_token&refresh_token=" + enc(link.second))
                    ?: return error(Response.Status.BAD_REQUEST, "sketchfab_link_expired", "The site refused the refresh token")
                sketchfabLinks[accountId] = tokens
                return ok(JsonObject().apply {
                    addProperty("accessToken", tokens.first)
                    add("expiresAt", gson.toJsonTree(Date(System.currentTimeMillis() + 3600_000)))
                })
            }
            method == "POST" && p == listOf("sketchfab", "test-link") ->
                return ok(JsonObject().apply { addProperty("isLinkOk", sketchfabLinks.containsKey(accountId)) })
            p.size >= 2 && p[0] == "sessions" -> {
                val s = sessions[p[1]]?.takeIf { it.accountId == accountId }
                    ?: return error(Response.Status.NOT_FOUND, "session_not_found", "No session ${p[1]}")
                val rest = p.drop(2)
                return when {
                    method == "GET" && rest.isEmpty() -> ok(sessionJson(s))
                    method == "GET" && rest == listOf("assets") -> ok(JsonObject().apply {
                        add("assets", JsonArray().apply { synchronized(s) { s.assets.forEach { add(assetJson(it)) } } })
                    })
                    method == "POST" && rest == listOf("advanced", "create_blob") -> {
                        val info = json(http).getAsJsonObject("blobInfo")
                        val blob = Blob(UUID.randomUUID().toString(), info.get("contentType").asString,
                            info.get("md5").asString, info.get("fileSizeBytes").asLong)
                        blobs[blob.id] = blob
                        ok(JsonObject().apply {
                            add("blobInfo", blobJson(blob))
                            addProperty("uploadUrl", "$base/blobs/${blob.id}")
                            add("uploadHeaders", JsonObject().apply { addProperty("Content-Type", blob.contentType) })
                        })
                    }
                    method == "POST" && rest == listOf("advanced", "submit_blob") -> {
                        val info = json(http).getAsJsonObject("assetInfo")
                        val blobId = info.getAsJsonObject("blobInfo").get("blobId").asString
                        val blob = blobs[blobId] ?: return error(Response.Status.NOT_FOUND, "blob_not_found", "No blob $blobId")
                        val data = blob.data ?: return error(Response.Status.BAD_REQUEST, "blob_not_uploaded", "Blob $blobId has no data")
                        if (data.size.toLong() != blob.size || md5(data) != blob.md5) {
                            return error(Response.Status.BAD_REQUEST, "blob_mismatch", "Blob $blobId does not match its size and MD5")
                        }
                        val asset = addAsset(s, blob, info.get("assetPath").asString, info.getAsJsonObject("metaData"))
                        ok(JsonObject().apply { addProperty("assetId", asset.id) })
                    }
                    else -> error(Response.Status.NOT_FOUND, "not_found", path)
                }
            }
            method == "GET" && p.size == 2 && p[0] == "assets" -> {
                val asset = findAsset(p[1], accountId) ?: return error(Response.Status.NOT_FOUND, "asset_not_found", "No asset ${p[1]}")
                return ok(JsonObject().apply {
                    add("downloadableAsset", JsonObject().apply {
                        add("assetInfo", assetInfoJson(asset))
                        addProperty("downloadUrl", "$base/blobs/${asset.blob.id}")
                    })
                })
            }
            method == "POST" && p == listOf("contenthub", "initiate_postprocess") -> {
                val assetId = json(http).getAsJsonObject("asset").get("id").asString
                val asset = findAsset(assetId, accountId) ?: return error(Response.Status.NOT_FOUND, "asset_not_found", "No asset $assetId")
                val jobId = UUID.randomUUID().toString()
                postProcessJobs[jobId] = asset
                return ok(JsonObject().apply { addProperty("jobId", jobId) })
            }
        }
        return error(Response.Status.NOT_FOUND, "not_found", path)
    }

    /** The browser sign-in page: signs the local user in and sends the browser back to redirect_uri with a code. */
    private fun authorize(http: IHTTPSession): Response {
        val redirect = http.parameters["redirect_uri"]?.firstOrNull()
            ?: return error(Response.Status.BAD_REQUEST, "invalid_request", "redirect_uri missing")
        val user = http.parameters["user"]?.firstOrNull() ?: "localuser"
        val account = account(user, user.replaceFirstChar { it.uppercase() })
        val code = UUID.randomUUID().toString().replace("-", "")
        codes[code] = account.id
        val location = redirect + (if ('?' in redirect) "&" else "?") + "code=$code"
        return newFixedLengthResponse(Response.Status.REDIRECT, "text/html", "<a href=\"$location\">Continue</a>").apply {
            addHeader("Location", location)
        }
    }

    private fun eula(http: IHTTPSession, method: String, p: List<String>): Response {
        if (p.firstOrNull() != eulaKey) return error(Response.Status.NOT_FOUND, "agreement_not_found", "No agreement ${p.firstOrNull()}")
        val agreement = JsonObject().apply {
            addProperty("title", "Terms of use")
            addProperty("body", "<p>Terms of use of the local test service, version $eulaVersion.</p>")
            addProperty("description", "Local test agreement")
            addProperty("version", eulaVersion)
        }
        return when {
            method == "GET" && p.size == 1 -> ok(agreement)
            method == "GET" && p.size == 3 && p[1] == "identities" ->
                if (isEulaAccepted(p[2])) noContent() else ok(agreement)
            method == "POST" && p.size == 6 && p[1] == "version" && p[3] == "identities" && p[5] == "accept" -> {
                if (bearer(http) != p[4]) return error(Response.Status.UNAUTHORIZED, "unauthorized", "Token does not belong to ${p[4]}")
                if (p[2].toIntOrNull() != eulaVersion) return error(Response.Status.BAD_REQUEST, "wrong_version", "Version ${p[2]} is not current")
                eulaAcceptances += "${p[4]}/$eulaVersion"
                noContent()
            }
            else -> error(Response.Status.NOT_FOUND, "not_found", http.uri)
        }
    }

    private fun blob(http: IHTTPSession, method: String, id: String): Response {
        val blob = blobs[id] ?: return error(Response.Status.NOT_FOUND, "blob_not_found", "No blob $id")
        return when (method) {
            "PUT" -> {
                blob.data = body(http)
                newFixedLengthResponse(Response.Status.OK, "text/plain", "")
            }
            "GET" -> {
                val data = blob.data ?: return error(Response.Status.NOT_FOUND, "blob_not_uploaded", "Blob $id has no data")
                newFixedLengthResponse(Response.Status.OK, blob.contentType, data.inputStream(), data.size.toLong())
            }
            else -> error(Response.Status.METHOD_NOT_ALLOWED, "method", method)
        }
    }

    /** Posts a token request to the site's OAuth endpoint; its (access, refresh) tokens, or null when refused. */
    private fun siteToken(site: String, form: String): Pair<String, String>? {
        val connection = java.net.URL("$site/oauth2/token/").openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
        if (connection.responseCode != 200) return null
        val reply = JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
        return reply.get("access_token").asString to reply.get("refresh_token").asString
    }

    private fun issueTokens(accountId: String): JsonObject {
        val account = accounts[accountId] ?: account(accountId, accountId)
        val now = System.currentTimeMillis()
        val access = Token(accountId, Date(now + accessTtlSeconds * 1000))
        val refresh = Token(accountId, Date(now + refreshTtlSeconds * 1000))
        val accessToken = jwt(JsonObject().apply {
            addProperty("sub", accountId)
            addProperty("dn", account.displayName)
            addProperty("exp", access.expiresAt.time / 1000)
            addProperty("jti", UUID.randomUUID().toString())
        })
        val refreshToken = UUID.randomUUID().toString()
        accessTokens[accessToken] = access
        refreshTokens[refreshToken] = refresh
        return JsonObject().apply {
            addProperty("accessToken", accessToken)
            addProperty("refreshToken", refreshToken)
            addProperty("accountId", accountId)
            add("expiresAt", gson.toJsonTree(access.expiresAt))
            add("refreshExpiresAt", gson.toJsonTree(refresh.expiresAt))
        }
    }

    /**
     * The access token has the JWT form with an HS256 signature under a key drawn anew at each
     * start, but no code here verifies the signature or exp as a JWT consumer does. accountOf
     * accepts a token only by finding the whole string in accessTokens, so tokens brought back by
     * load keep working after a restart.
     */
    private fun jwt(claims: JsonObject): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = enc.encodeToString(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return "$head.$body." + enc.encodeToString(mac.doFinal("$head.$body".toByteArray()))
    }

    /** The account of a valid, unexpired bearer token. */
    private fun bearer(http: IHTTPSession): String? = accountOf(http.headers["authorization"])

    /** The account of an Authorization header holding a valid, unexpired bearer token. */
    internal fun accountOf(authorization: String?): String? {
        val token = authorization?.removePrefix("Bearer ") ?: return null
        val t = accessTokens[token] ?: return null
        return if (t.expiresAt.after(Date())) t.accountId else null
    }

    /** Adds an asset to a session; it replaces an asset of the same path. */
    internal fun addAsset(s: Session, blob: Blob, path: String, metaData: JsonObject?): Asset {
        val asset = Asset(UUID.randomUUID().toString(), blob, path, metaData)
        synchronized(s) {
            s.assets.removeAll { it.path == path }
            s.assets.add(asset)
        }
        return asset
    }

    override fun stop() {
        live.stop()
        super.stop()
    }

    /** What save keeps: what the stand-in issued and holds. */
    private class Kept(
        val accounts: Map<String, Account>, val codes: Map<String, String>, val accessTokens: Map<String, Token>,
        val refreshTokens: Map<String, Token>, val eulaAcceptances: List<String>, val sessions: Map<String, Session>,
        val blobs: Map<String, Blob>, val postProcessJobs: Map<String, Asset>, val sketchfabLinks: Map<String, Pair<String, String>>,
    )

    /** Keeps what the stand-in issued and holds in [dir] (ucs.json, and the blobs' data in blobs/), for [load]. */
    fun save(dir: File) {
        File(dir, "blobs").mkdirs()
        blobs.values.forEach { blob -> blob.data?.let { File(dir, "blobs/${blob.id}").writeBytes(it) } }
        File(dir, "ucs.json").writeText(gson.toJson(Kept(accounts, codes, accessTokens, refreshTokens, eulaAcceptances.toList(),
            sessions, blobs, postProcessJobs, sketchfabLinks)))
    }

    /** Takes back what [save] kept in [dir], if anything. */
    fun load(dir: File) {
        val kept = File(dir, "ucs.json").takeIf { it.isFile }?.let { gson.fromJson(it.readText(), Kept::class.java) } ?: return
        accounts.putAll(kept.accounts)
        codes.putAll(kept.codes)
        accessTokens.putAll(kept.accessTokens)
        refreshTokens.putAll(kept.refreshTokens)
        eulaAcceptances.addAll(kept.eulaAcceptances)
        sessions.putAll(kept.sessions)
        blobs.putAll(kept.blobs)
        postProcessJobs.putAll(kept.postProcessJobs)
        sketchfabLinks.putAll(kept.sketchfabLinks)
        // A blob comes back once in blobs and once more in each asset that holds it: the copies share its data.
        val data = HashMap<String, ByteArray?>()
        (blobs.values + sessions.values.flatMap { it.assets }.map { it.blob } + postProcessJobs.values.map { it.blob })
            .forEach { blob -> blob.data = data.getOrPut(blob.id) { File(dir, "blobs/${blob.id}").takeIf { it.isFile }?.readBytes() } }
    }

    private fun findAsset(id: String, accountId: String): Asset? =
        sessions.values.filter { it.accountId == accountId }.firstNotNullOfOrNull { s -> synchronized(s) { s.assets.firstOrNull { it.id == id } } }

    private fun sessionJson(s: Session) = JsonObject().apply {
        addProperty("id", s.id)
        add("created", gson.toJsonTree(s.created))
        addProperty("state", s.state)
        add("sketchfabExports", JsonArray().apply {
            s.exportLink?.let { link ->
                add(JsonObject().apply {
                    addProperty("uid", link.substringAfterLast('-'))
                    addProperty("sketchfabLink", link)
                    add("created", gson.toJsonTree(s.created))
                })
            }
        })
        add("ucsJobs", JsonArray().apply {
            synchronized(s) {
                s.jobs.forEach { j ->
                    add(JsonObject().apply {
                        addProperty("id", j.id)
                        add("created", gson.toJsonTree(j.created))
                        addProperty("state", j.state)
                        j.progress?.let { addProperty("progress", it) }
                    })
                }
            }
        })
    }

    internal fun blobJson(b: Blob) = JsonObject().apply {
        addProperty("blobId", b.id)
        addProperty("contentType", b.contentType)
        addProperty("md5", b.md5)
        addProperty("fileSizeBytes", b.size)
    }

    internal fun assetInfoJson(a: Asset) = JsonObject().apply {
        add("blobInfo", blobJson(a.blob))
        addProperty("assetPath", a.path)
        add("metaData", a.metaData ?: JsonObject())
    }

    private fun assetJson(a: Asset) = JsonObject().apply {
        addProperty("id", a.id)
        addProperty("blobId", a.blob.id)
        add("tags", JsonObject())
        addProperty("assetPath", a.path)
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

    private fun json(http: IHTTPSession): JsonObject =
        body(http).toString(Charsets.UTF_8).takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()

    private fun ok(body: JsonObject) = newFixedLengthResponse(Response.Status.OK, "application/json", body.toString())

    private fun noContent() = newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", "")

    private fun error(status: Response.IStatus, code: String, message: String) = newFixedLengthResponse(
        status, "application/json",
        JsonObject().apply {
            addProperty("errorCode", code)
            addProperty("errorMessage", message)
            addProperty("statusCode", status.requestStatus)
        }.toString()
    )

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    companion object {
        private val UPGRADE_REQUIRED = object : Response.IStatus {
            override fun getDescription() = "426 Upgrade Required"
            override fun getRequestStatus() = 426
        }

        fun md5(data: ByteArray): String = MessageDigest.getInstance("MD5").digest(data).joinToString("") { "%02x".format(it) }
    }
}

fun main(args: Array<String>) {
    val server = UcsStandIn(args.firstOrNull()?.toInt() ?: 8401)
    server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    println("UCS stand-in on ${server.base}; app setting: -Drealityscan.servers=${server.serverSetting()}")
    Thread.currentThread().join()
}
