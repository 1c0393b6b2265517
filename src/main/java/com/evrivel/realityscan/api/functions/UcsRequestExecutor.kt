/*
 * Sends one prepared HTTP request to the UCS API and turns the reply into an object of
 * responseType, or into an exception. invoke serializes the body and adds headers built by
 * apiClient. It sends the request on the IO dispatcher and, on a 401, may refresh the login and
 * hand the call back to apiClient.request. The Http object is closed when invoke finishes,
 * including after that early return.
 */
package com.evrivel.realityscan.api.functions

import android.util.Log
import com.evrivel.realityscan.api.ValidateLoginResult
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import sk.turn.http.Http
import java.io.InputStreamReader
import kotlin.reflect.KClass

class UcsRequestExecutor(
    @JvmField
    val httpRequest: Http,
    @JvmField
    val apiClient: UcsApi,
    @JvmField
    val body: Any?,
    @JvmField
    val useToken: Boolean,
    @JvmField
    val useSession: Boolean,
    @JvmField
    val useCache: Boolean,
    @JvmField
    val url: String,
    @JvmField
    val requestName: String,
    @JvmField
    val retryOnExpired: Boolean,
    @JvmField
    val responseType: KClass<*>
) {

    suspend fun invoke(): Any? {
        return httpRequest.use { request ->
            if (body != null) {
                // A JSONObject is sent as its own text, and any other body is serialized with
                // UcsApi.json.
                val requestBody = body.let {
                    if (it is JSONObject) (it as JSONObject).toString() else UcsApi.json.toJson(
                        it
                    )
                }
                request.setBody(requestBody)
                request.addHeader("Content-Type", "application/json")
            }
            val headers = apiClient.buildHeaders(useToken, useSession, useCache)

            headers.forEach { header -> request.addHeader(header.key, header.value) }
            // Performs the request off the main thread
            withContext(Dispatchers.IO) {
                request.send()
            }

            // The repeated call passes retryOnExpired = false, so an expired token causes at most
            // one refresh and one resend.
            if (request.statusCode == 401 && retryOnExpired) {
                Log.i("UcsApi", "Access token expired or invalid, trying to refresh token")

                val loginResult = apiClient.validateLogin(ignoreCache = true)
                if (loginResult == ValidateLoginResult.LoggedInAfterTokenRefresh) {
                    return apiClient.request(
                        url,
                        requestName,
                        responseType,
                        body,
                        useToken,
                        useSession,
                        useCache,
                        retryOnExpired = false
                    )
                }

                // Any other login result falls through, so the 401 is reported by the status check
                // below.
                Log.w("UcsApi", "Couldn't refresh access token: $loginResult")
            }
            // Only 200 to 203 count as success, so a 204 also throws here.
            if (request.statusCode !in 200..203) {
                val responseBody = withContext(Dispatchers.IO) {
                    request.getBody()
                }

                // An empty response body becomes null, and request.errorMessage is used in its
                // place.
                val message =
                    String(responseBody, Charsets.UTF_8).ifEmpty { null } ?: request.errorMessage
                throw UcsApiHelper.createException(
                    "UcsApi",
                    "HTTP:${request.statusCode}",
                    "Request '$requestName' failed: ${request.statusCode}, $message"
                )
            }
            // The successful body is read from the stream and deserialized into responseType.
            request.inputStream().use { responseStream ->
                UcsApi.json.fromJson(InputStreamReader(responseStream), TypeToken.get(responseType.java))
            }
        }
    }

}
