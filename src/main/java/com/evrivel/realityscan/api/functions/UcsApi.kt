/*
 * Implements the scan backend's Api over HTTP: sign-in and token refresh, server config, project
 * sessions, asset download and upload, Sketchfab linking and EULA agreements. Every backend call
 * goes through request, which runs on the IO dispatcher, revalidates the login by default, adds
 * headers and a JSON body, and parses a 200 response with Gson. Tokens, the Sketchfab token and
 * the server config are held in memory and written to a per-environment SharedPreferences file
 * after each change. loadState must run before anything else because prefs, tokens and
 * sketchfabToken are lateinit. Errors from UcsApiHelper.createException carry a code such as IO or
 * HTTP:<status>, which callers use to pick a login result or to treat 204 as success.
 */
package com.evrivel.realityscan.api.functions

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import app.capture2.Api
import app.capture2.ApiFile
import app.capture2.CombinedApiProgress
import app.capture2.ProjectSummary as Project
import app.net.ServerSettings
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.Eula
import com.evrivel.realityscan.api.UpgradeRequiredException
import com.evrivel.realityscan.api.ValidateLoginResult
import com.evrivel.realityscan.sketchfab.SketchfabApi
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.measurement.k5_2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import sk.turn.http.Http
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLConnection
import java.security.MessageDigest
import java.util.EnumSet
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * prod selects every environment-specific value: the prefs file name, base URL, API key and
 * built-in config. When prod is false, isAdvancedSettingsAllowed also always returns true.
 */
class UcsApi(
    val prod: Boolean,
) : Api {
    companion object {
        /**
         * Added to each request whose includeDefaults flag is set, including asset-cache requests
         * made through createAssetCache.
         */
        private val DEFAULT_HEADERS = mapOf(
            "App-OS" to "Android",
            "App-Build" to "219"
        )

        private val json: Gson = GsonBuilder().disableHtmlEscaping().create()
    }

    /**
     * These three are assigned only in loadState, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var tokens: UcsTokens
    private lateinit var sketchfabToken: SketchfabToken

    private val defaultConfig = UcsApiHelper.createConfig(prod) // Base built-in config
    /**
     * loadState replaces it with the stored copy, refreshConfig with the server copy and logout
     * with a fresh built-in copy. getMaxPhotoCount, isAdvancedSettingsAllowed and the EULA calls
     * read it.
     */
    private var config = defaultConfig // May be updated to server version
    /**
     * This is the same object as defaultConfig, so refreshConfig never changes the Sketchfab
     * authorize URL.
     */
    private val authConfig = defaultConfig // Only to use for auth
    
    /**
     * The value returned by ServerSettings.url prefixes every backend path below. EULA calls and
     * blob transfers use hosts taken from config or from responses instead.
     */
    private val baseUrl = ServerSettings.url(if (prod) {
        "https://scan-backend.example/v1"
    } else {
        "https://scan-backend-dev.example/v1"
    })

    /**
     * Sent as the ucs-api-key header unless a call passes includeApiKey = false, as the EULA calls
     * do.
     */
    private val apiKey = if (prod) {
        "YOUR_PROD_API_KEY"
    } else {
        "YOUR_DEV_API_KEY"
    }

    /**
     * Absent token entries parse from an empty JSON object, giving objects whose fields are null,
     * so a first launch reads as logged out. config keeps the built-in default when nothing is
     * stored.
     */
    fun loadState(context: RealityScanApp) {
        prefs = context.getSharedPreferences("ucsapi-${if (prod) "prod" else "dev"}", Context.MODE_PRIVATE)

        tokens = json.fromJson(prefs.getString("tokens", "{}"), TypeToken.get(UcsTokens::class.java))

        sketchfabToken = json.fromJson(prefs.getString("sketchfab-token", "{}"), TypeToken.get(SketchfabToken::class.java))

        val storedConfig = prefs.getString("config", null)
        if (storedConfig != null) {
            config = json.fromJson(storedConfig, TypeToken.get(UcsApiConfig::class.java))
        }
    }

    /**
     * Decides whether to keep, refresh or drop the session. A usable access token returns at once;
     * otherwise the refresh token is exchanged for a new token set, which is persisted before the
     * config is refetched.
     */
    override suspend fun validateLogin(forceRefresh: Boolean): ValidateLoginResult {
        try {
            // Example: with expiresAt at 12:00:00 and the time now 11:56:00, 4 minutes remain,
            // which is under the 5-minute margin, so the code falls through to a refresh.
            // forceRefresh skips this check entirely.
            if (!forceRefresh && tokens.accessToken != null && tokens.expiresAt != null) {
                // Still valid for at least 5 minutes? No need to refresh yet.
                if (tokens.expiresAt!!.time > System.currentTimeMillis() + 5*60*1000)
                    return ValidateLoginResult.LoggedIn
            }

            // Without a refresh token or its expiry nothing can be renewed. The check after these
            // also rejects a refresh token with one minute or less left, for example one expiring
            // at 12:00:30 when the time is 11:59:45.
            if (tokens.refreshToken == null) return ValidateLoginResult.LoggedOut
            if (tokens.refreshExpiresAt == null) return ValidateLoginResult.LoggedOut

            // Refresh token must stay valid for at least one more minute.
            if (tokens.refreshExpiresAt!!.time <= System.currentTimeMillis() + 60*1000) return ValidateLoginResult.LoggedOut

            // useToken and validateToken are false, so the old access token is not sent. Skipping
            // validation also stops request from calling validateLogin again, which would recurse.
            tokens = request("POST", "$baseUrl/refresh_token", UcsTokens::class,
                JSONObject().put("refreshToken", tokens.refreshToken), useToken = false, validateToken = false) as UcsTokens

            with(prefs.edit()) {
                putString("tokens", json.toJson(tokens))
                apply()
            }

            // Opportunistically update API config
            try {
                // A config failure does not undo the refresh. Only an UpgradeRequiredException
                // changes the result; any other ApiException is logged and the refreshed session
                // stands.
                refreshConfig()
            } catch (e: ApiException) {
                Log.w("UcsApi", "Failed to update api config", e)
                if (e is UpgradeRequiredException) {
                    return ValidateLoginResult.UpdateRequired
                }
            }

            return ValidateLoginResult.LoggedInAfterTokenRefresh
        } catch (e: ApiException) {
            // An upgrade demand takes precedence. Code IO, from a network or parse failure in
            // request, keeps the tokens for a later retry. Any other failure, such as HTTP:401,
            // clears the tokens in memory and reports logged out.
            if (e is UpgradeRequiredException) {
                return ValidateLoginResult.UpdateRequired
            } else if (e.code == "IO") {
                return ValidateLoginResult.RefreshNetworkError
            } else {
                tokens = UcsTokens()
                return ValidateLoginResult.LoggedOut
            }
        }
    }

    override suspend fun login(input: UcsLoginInput) {
        require(input is UcsLoginInput) { "Must use UcsLoginInput, used: ${input::class}" }

        // Tokens are assigned before refreshConfig, so the config request sends the new bearer
        // token. If refreshConfig throws, the tokens are never written to prefs.
        tokens = request("POST", "$baseUrl/token", UcsTokens::class,
            JSONObject().put("code", input.code).put("codeVerifier", ""),
            useToken = false, validateToken = false) as UcsTokens

        // Fetch config immediately after login
        refreshConfig()

        with(prefs.edit()) {
            putString("tokens", json.toJson(tokens))
            apply()
        }

        // The null check comes after persisting, so a response without an access token is still
        // stored before the AUTH error is thrown.
        if (tokens.accessToken == null) {
            throw UcsApiHelper.createException("UcsApi", "AUTH", "Access token is null")
        }
    }

    /**
     * Resets config, tokens and the Sketchfab token to empty defaults and writes all three back,
     * so the next loadState also starts logged out.
     */
    override fun logout() {
        config = UcsApiHelper.createConfig(prod)
        tokens = UcsTokens()
        sketchfabToken = SketchfabToken()
        with(prefs.edit()) {
            putString("config", json.toJson(config))
            putString("tokens", json.toJson(tokens))
            putString("sketchfab-token", json.toJson(sketchfabToken))
            apply()
        }
    }

    override fun getAccessToken(): String? {
        return tokens.accessToken
    }

    override fun getRefreshToken(): String? {
        return tokens.refreshToken
    }

    override fun getAccountId(): String? {
        return tokens.accountId
    }

    /**
     * Reads the dn claim from the access token. For a token shaped header.payload.signature, the
     * middle part is URL-safe Base64-decoded and parsed as JSON. Any other part count, or a decode
     * or JSON error, is reported to Crashlytics and returns null.
     */
    override fun getAccountName(): String? {
        val parts = tokens.accessToken?.split(".")
        if (parts == null || parts.size != 3) {
            FirebaseCrashlytics.getInstance().recordException(
                Exception(
                    "Can't get account name from token",
                    Exception("Number of parts: ${parts?.size}")
                )
            )
            return null
        }

        try {
            val decoded = String(Base64.decode(parts[1], Base64.URL_SAFE))
            return JSONObject(decoded).getString("dn")
        } catch (e: Exception) {
            Log.e("UcsApi", "Failed to decode account name from token", e)
            FirebaseCrashlytics.getInstance().recordException(Exception("Can't get account name from token", e))
            return null
        }
    }

    override fun getMaxPhotoCount(): Int {
        return config.maxPhotoCount
    }

    /**
     * Dev instances always allow advanced settings; prod defers to the server's
     * canAccessAdvancedSettings flag.
     */
    override fun isAdvancedSettingsAllowed(): Boolean {
        return !prod || config.canAccessAdvancedSettings
    }

    override fun getEpicAuthorizeUrl(): String {
        return defaultConfig.epicAuthorizeUrl
    }

    override fun getSketchfabAuthorizeUrl(): String {
        return authConfig.sketchfabAuthorizeUrl
    }

    /**
     * Headers are supplied as a lambda, so whenever the client invokes it, buildHeaders reads the
     * access token current at that moment.
     */
    override fun createAssetCache(sessionId: String?): ProjectApiClient {
        return ProjectApiClient(this, baseUrl, sessionId, prefs) { buildHeaders(true, true, true) }
    }

    /**
     * The link response is read as raw text and discarded. The cached Sketchfab token is then
     * cleared and persisted, so refreshSketchfabToken cannot return a token issued before the
     * link.
     */
    override suspend fun linkSketchfab(code: String) {
        request("POST", "$baseUrl/sketchfab/link", String::class,
            JSONObject().put("sketchfabAuthCode", code))

        // Clear the stored Sketchfab token, then fetch a fresh one
        sketchfabToken = SketchfabToken()
        with(prefs.edit()) {
            putString("sketchfab-token", json.toJson(sketchfabToken))
            apply()
        }

        refreshSketchfabToken()
    }

    /**
     * Reuses the cached token while more than five minutes remain. Otherwise it fetches and
     * persists a new token; a response with no access token is stored first and then ends in
     * IllegalStateException.
     */
    override suspend fun refreshSketchfabToken(): SketchfabApi {
        val existing = sketchfabToken
        if (existing.accessToken != null && existing.expiresAt != null &&
            existing.expiresAt!!.time > System.currentTimeMillis() + 5*60*1000) {
            return SketchfabApi(existing.accessToken!!)
        }

        sketchfabToken = request("POST", "$baseUrl/sketchfab/token", SketchfabToken::class) as SketchfabToken

        with(prefs.edit()) {
            putString("sketchfab-token", json.toJson(sketchfabToken))
            apply()
        }

        val tok = sketchfabToken.accessToken
        if (tok == null) {
            throw IllegalStateException("Sketchfab access token is null")
        }

        return SketchfabApi(tok)
    }

    /**
     * When the server reports the link as working, the Sketchfab token is refreshed as a side
     * effect. A broken link returns false without touching the stored token.
     */
    override suspend fun testSketchfabLink(): Boolean {
        val res = request("POST", "$baseUrl/sketchfab/test-link", SketchfabLinkTest::class) as SketchfabLinkTest

        if (res.isLinkOk) {
            refreshSketchfabToken()
        }

        return res.isLinkOk
    }

    /**
     * Sent with validateToken = false because it runs from inside validateLogin and login, where
     * revalidating would start another refresh.
     */
    private suspend fun refreshConfig() {
        config = request("GET", "$baseUrl/config", UcsApiConfig::class, validateToken = false) as UcsApiConfig
        with(prefs.edit()) {
            putString("config", json.toJson(config))
            apply()
        }
    }

    override fun toString(): String {
        return "UCS API${if (prod) "" else " (dev)"}"
    }

    /**
     * Headers go in a fixed order: the defaults, then Authorization when requested and an access
     * token exists, then the API key. If no access token exists, a request asking for auth is sent
     * without one.
     */
    private fun buildHeaders(includeDefaults: Boolean, includeAuth: Boolean, includeApiKey: Boolean): LinkedHashMap<String, String> {
        val ret = LinkedHashMap<String, String>()

        if (includeDefaults) {
            ret.putAll(DEFAULT_HEADERS)
        }

        if (includeAuth && tokens.accessToken != null)
            ret["Authorization"] = "Bearer ${tokens.accessToken}"

        if (includeApiKey) {
            ret["ucs-api-key"] = apiKey
        }

        return ret
    }

    /**
     * Shared transport for backend and EULA calls. It returns raw text when serializer is
     * String::class and otherwise a Gson-parsed object that callers cast. Only status 200 counts
     * as success, so 204 and every other code become an ApiException with code HTTP:<status>.
     */
    suspend fun request(method: String, url: String, serializer: KClass<*>, body: Any? = null, includeDefaultHeaders: Boolean = true,
                        useToken: Boolean = true, includeApiKey: Boolean = true, validateToken: Boolean = true): Any? {
        try {
            val request = Http(url, method)

            return withContext(Dispatchers.IO) {
                // Validation runs before the headers are built, so a token refreshed here is the
                // one placed in Authorization.
                if (validateToken) {
                    validateLogin(false)
                }

                for ((name, value) in buildHeaders(includeDefaultHeaders, useToken, includeApiKey)) {
                    request.addHeader(name, value)
                }

                if (body != null) {
                    // A JSONObject body is sent via its own toString; any other object, such as
                    // the blob request types, is serialised by Gson.
                    val payload = if (body is JSONObject) body.toString() else json.toJson(body)
                    request.addHeader("Content-Type", "application/json")
                    request.setData(payload)
                }

                val res = request.send()
                // The response is closed before throwing because nothing else will read it.
                if (res.getResponseCode() != 200) {
                    val error = UcsApiHelper.createException("UcsApi", "HTTP:${res.getResponseCode()}", "Request '$url' failed: ${res.getResponseCode()}, ${res.getResponseMessage()}")
                    res.close()
                    throw error
                }

                // use reads the stream fully and then closes it. A malformed body makes Gson throw
                // JsonParseException, which the catch below turns into an IO error.
                val text = res.getResponseStream().bufferedReader().use { it.readText() }
                if (serializer == String::class) text else json.fromJson(text, TypeToken.get(serializer.java))
            }
        } catch (e: IOException) {
            throw UcsApiHelper.createException("UcsApi", "IO", "Request '$url' failed", e)
        } catch (e: JsonParseException) {
            throw UcsApiHelper.createException("UcsApi", "IO", "Request '$url' failed", e)
        }
    }

    override suspend fun getProject(sessionId: String): Project {
        // An empty id is rejected before any network call; otherwise the path would end in
        // sessions/ with nothing after it.
        if (sessionId == "") throw IllegalArgumentException("Project id can't be empty string")

        val res = request("GET", "$baseUrl/sessions/$sessionId", UcsSession::class) as UcsSession
        return res.toProject()
    }

    /**
     * The ids are sent as a JSON array in the body. The response's sessions map is converted value
     * by value, so its keys are dropped and the result follows the map's iteration order.
     */
    override suspend fun listProjects(ids: Set<String>): List<Project> {
        val idArray = JSONArray()
        for (id in ids) {
            idArray.put(id)
        }
        val res = request("POST", "$baseUrl/sessions/list", UcsSessions::class,
            JSONObject().put("ids", idArray)) as UcsSessions

        return res.sessions.values.map { x -> x.toProject() }
    }


    /**
     * For an assetPath of scans\a.jpg, hosts whose separator is '/' get scans/a.jpg; on other
     * hosts the path is kept unchanged.
     */
    override suspend fun listAssets(sessionId: String): List<ApiFile> {
        val res = request("GET", "$baseUrl/sessions/$sessionId/assets", UcsAssets::class) as UcsAssets
        return res.assets.map {
                // Convert Windows separators to the local one
                val afp = if (File.separatorChar == '/') {
                    it.assetPath.replace('\\', File.separatorChar)
                } else {
                    it.assetPath
                }

                // Only the path and id come from the listing; md5 is left empty and size is zero.
                ApiFile(afp, it.id, "", 0)
        }
    }

    /**
     * Downloads in two steps. The backend first returns a download URL and the expected blob info;
     * the file is then fetched from that URL and streamed into the target file. It is validated
     * against the blob info before a final progress of 1.0 is reported.
     */
    override suspend fun downloadAsset(asset: ApiFile, file: File, progress: ((Float) -> Unit)?) {
        if (asset.id.isEmpty()) throw IllegalArgumentException("File id must not be empty")

        val res = request("GET", "$baseUrl/assets/${asset.id}", UcsAssetDownload::class) as UcsAssetDownload
        val url = res.downloadableAsset.downloadUrl

        // The download URL gets none of the default, auth or API-key headers that backend calls
        // carry.
        val request = Http(url, "GET")

        val request_result = withContext(Dispatchers.IO) {
            request.send()
        }

        if (request_result.getResponseCode() != 200) {
            val error = UcsApiHelper.createException("UcsApi", "HTTP:${request_result.getResponseCode()}", "Download '$url' failed: ${request_result.getResponseCode()}, ${request_result.getResponseMessage()}")
            request_result.close()
            throw error
        }

        k5_2.a(request_result, false, progress)
        val bytesWritten = withContext(Dispatchers.IO) { FileOutputStream(file).use {
            // A Content-Length made only of digits becomes the expected length, so "52480" gives
            // 52480L. A missing or non-numeric value gives -1.
            val contentLength = request_result.getResponseHeader("Content-Length")?.let { it2 -> if (it2.matches("^[0-9]+$".toRegex())) it2.toLong() else -1L } ?: -1L
            // close runs in finally, so the connection is released even if writing to the file
            // throws.
            try {
                request_result.transfer(request_result.getResponseStream(), it, contentLength)
            } finally {
                request_result.close()
            }
        } }

        val info = res.downloadableAsset.assetInfo.blobInfo

        // Verify that the downloaded file has matching md5 and size
        e4_2.a(file, bytesWritten, info.fileSizeBytes, info.md5)
        progress?.invoke(1.0f)
    }

    /**
     * Uploads in three calls. create_blob registers the content type, md5 and size and returns an
     * upload URL with headers; the file is then PUT there; finally submit_blob attaches the blob
     * to remotePath in the session. The returned ApiFile uses the server's asset id with the md5
     * and size from the create_blob response.
     */
    @Throws(ApiException::class, IOException::class)
    override suspend fun uploadAsset(sessionId: String, file: File, remotePath: String): ApiFile {
        if (!file.exists()) throw IllegalArgumentException("File must exist")
        if (remotePath.length <= 0) throw IllegalArgumentException("Remote path cannot be empty")
        // Names with an unrecognised extension fall back to application/octet-stream.
        val contentType = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

        // Hex encoded MD5 of the file content
        val md5 = withContext(Dispatchers.IO) {
            // The file is hashed in blocks, so it never has to fit in memory. Each digest byte is
            // printed as two lowercase hex digits, so 0x0a becomes 0a.
            val digest = MessageDigest.getInstance("MD5")
            file.forEachBlock { buffer, bytesRead -> digest.update(buffer, 0, bytesRead) }
            digest.digest().joinToString("") { "%02x".format(it) }
        }

        // The PUT waits for this response because it supplies the upload URL and headers.
        val blob = request("POST", "$baseUrl/sessions/$sessionId/advanced/create_blob", CreateBlobResponse::class, CreateBlobRequest(
            BlobInfo(null, contentType, md5, file.length()))) as CreateBlobResponse

        // Upload progress is not tracked
        val progressEst: CombinedApiProgress? = null

        progressEst?.reportProgress(0, 1.0f)

        val net = Http(blob.uploadUrl, "PUT")

        // Headers from create_blob are applied as given. Content-Length is added only when they
        // did not already set it.
        blob.uploadHeaders.forEach(net::addHeader)

        // Existence is checked again just before the body stream is opened, and this check also
        // requires a regular file.
        if (!file.exists() || !file.isFile) throw IOException("Invalid file")
        if (!net.requestHeaders.containsKey("Content-Length")) {
            net.addHeader("Content-Length", file.length().toString())
        }
        net.setData(FileInputStream(file), true)

        if (progressEst != null) {
            k5_2.a(net, false) { fraction: Float -> progressEst.reportProgress(1, fraction) }
        }

        val request_result = withContext(Dispatchers.IO) {
            net.send()
        }

        // The response is closed in finally whether or not the status check throws. Only 200
        // counts as a successful upload.
        try {
            if (request_result.getResponseCode() != 200) {
                throw UcsApiHelper.createException("UcsApi", "HTTP:${request_result.getResponseCode()}", "Upload '${blob.uploadUrl}' failed: ${request_result.getResponseCode()}, ${request_result.getResponseMessage()}")
            }
        } finally {
            request_result.close()
        }

        if (progressEst != null) {
            progressEst.reportProgress(1, 1.0f)
        }

        // submit_blob is sent only after a successful PUT, and the asset is tagged with an empty
        // tag set.
        val res = request("POST", "$baseUrl/sessions/$sessionId/advanced/submit_blob", SubmitAssetResponse::class, SubmitAssetRequest(
            AssetInfo(blob.blobInfo, remotePath, MetaData(EnumSet.noneOf(Tag::class.java)))
        )) as SubmitAssetResponse

        progressEst?.reportProgress(2, 1.0f)

        return ApiFile(remotePath, res.assetId, blob.blobInfo.md5, blob.blobInfo.fileSizeBytes)
    }

    /**
     * Requires an account id from the tokens. The agreement service's 204 reply surfaces from
     * request as ApiException HTTP:204, so that code is swallowed. A 200 reply is parsed as Eula
     * and ignored.
     */
    override suspend fun acceptEula(eula: Eula) {
        val accountId = tokens.accountId ?: run {
            throw UcsApiHelper.createException("UcsApi", "AUTH", "Missing account id")
        }

        try {
            // includeApiKey = false keeps the backend key away from the agreement service; the
            // bearer token is still sent.
            request("POST", "${config.eulaServiceBaseUrl}/api/eos/v1/agreements/${config.eulaKey}/version/${eula.version}/identities/$accountId/accept", Eula::class, includeApiKey = false)
        } catch (e: ApiException) {
            if (e.code != "HTTP:204") {
                throw e
            }
        }
    }

    /**
     * A 204 reply, raised by request as HTTP:204, means the agreement is accepted. A 200 reply
     * with a body parses as Eula and means it is not accepted. Any other error propagates.
     */
    override suspend fun isEulaAccepted(): Boolean {
        val accountId = tokens.accountId ?: run {
            throw UcsApiHelper.createException("UcsApi", "AUTH", "Missing account id")
        }

        try {
            request("GET", "${config.eulaServiceBaseUrl}/api/eos/v1/agreements/${config.eulaKey}/identities/$accountId", Eula::class, includeApiKey = false) as Eula
        } catch (e: ApiException) {
            if (e.code == "HTTP:204") {
                return true
            }

            throw e
        }

        return false
    }

    /**
     * Fetches the agreement for the configured eulaKey. The nullable cast lets a body that Gson
     * parses to null come back as null.
     */
    override suspend fun getEula(): Eula? {
        return request("GET", "${config.eulaServiceBaseUrl}/api/eos/v1/agreements/${config.eulaKey}", Eula::class, includeApiKey = false) as Eula?
    }

    /**
     * Asks the backend to start post-processing for one asset and returns the job id from its
     * response.
     */
    suspend fun initiatePostProcess(assetId: String): String {
        val res = request(
            "POST",
            "$baseUrl/contenthub/initiate_postprocess",
            UcsPostProcessResponse::class,
            UcsPostProcessRequest(UcsPostProcessAsset(assetId))
        ) as UcsPostProcessResponse

        return res.jobId
    }
}
