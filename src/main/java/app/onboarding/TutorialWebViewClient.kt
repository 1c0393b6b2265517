/*
 * Routes a tutorial WebView's resource requests and load failures. shouldInterceptRequest first
 * asks the asset loader for a local response. If there is none, it walks the configured
 * interceptors: the first one that returns a rewritten request is executed synchronously, and its
 * HTTP response is converted into a WebResourceResponse. Error callbacks log each failure at ERROR
 * for main-frame requests and at WARN otherwise. When the failing URL matches the tutorial host
 * and path segment, they also mark the activity's video state as failed and load a bundled error
 * page. The auth, certificate, login and SSL callbacks only call the default WebViewClient
 * behaviour and log.
 */
package app.onboarding

import android.net.Uri
import android.net.http.SslError
import android.util.Log
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evrivel.realityscan.R
import com.evrivel.realityscan.TutorialActivity
import com.evrivel.realityscan.util.HttpMethodConfig
import androidx.webkit.WebViewAssetLoader
import java.io.IOException
import java.util.Objects

/**
 * host and pathSegment pick out the tutorial requests whose failures replace the page. activity
 * owns the state that the error callbacks change.
 */
class TutorialWebViewClient(
    val pathHandlers: WebViewAssetLoader?,
    val requestInterceptors: HttpMethodConfig?,
    val host: String,
    val pathSegment: String,
    val activity: TutorialActivity,
) : WebViewClient() {
    val tag = "TutorialActivity"

    override fun onLoadResource(view: WebView, url: String?) {
        super.onLoadResource(view, url)
    }


    /**
     * WebView calls this off the UI thread, so the blocking network call below does not stall
     * rendering. Returning null lets WebView fetch the request itself.
     */
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {

        // First: try local path handlers (assets mapping)
        var response: WebResourceResponse? = pathHandlers?.shouldInterceptRequest(request.url)

        if (response != null) {
            // Read without being used
            request.method
            Objects.toString(request.url)
            return response
        }

        // Second: interceptors chain
        requestInterceptors?.let { interceptors ->

            // Requests with an ignored method are not intercepted
            if (!HttpMethodConfig.ignoredMethods.contains(request.method)) {
                // The order of pendingItems sets priority. The first interceptor that returns a
                // non-null request wins and ends the loop, while one that returns null passes the
                // request on.
                for (interceptor in interceptors.pendingItems) {
                    val mutated = interceptor(request)
                    if (mutated != null) {
                        // Perform a blocking HTTP request with the mutated URL/headers
                        val client = interceptors.httpClientProvider.value
                        val httpResponse = try {
                            client.newCall(mutated).execute()
                        } catch (e: IOException) {
                            Log.w(tag, "Intercepted request failed: ${request.url}", e)
                            // A network failure returns null from the whole method, so WebView
                            // loads the original URL itself instead of trying the remaining
                            // interceptors.
                            return null
                        }
                        val contentTypeHeader = httpResponse.header("Content-Type")

                        // These defaults apply when the Content-Type header is missing or blank.
                        var mimeType = "application/octet-stream"
                        var encoding = "utf-8"
                        if (!contentTypeHeader.isNullOrBlank()) {
                            // Example: text/html; charset="ISO-8859-1" splits into text/html and
                            // charset="ISO-8859-1". That gives mimeType text/html and, once the
                            // quotes are trimmed, encoding ISO-8859-1. Only the first charset
                            // parameter counts.
                            val parts = contentTypeHeader.split(";").map { it.trim() }
                            val first = parts.firstOrNull()
                            if (!first.isNullOrEmpty()) mimeType = first
                            for (p in parts.drop(1)) {
                                if (p.startsWith("charset", ignoreCase = true)) {
                                    val value = p.substringAfter("=", "")
                                        .trim()
                                        .trim('"')
                                    if (value.isNotEmpty()) encoding = value
                                    break
                                }
                            }
                        }

                        // The map holds one value per name, so a repeated header keeps only its
                        // last value.
                        val headersMap = mutableMapOf<String, String>()
                        for ((name, value) in httpResponse.headers) {
                            headersMap[name] = value
                        }

                        val reason: String? = httpResponse.message
                        // The fallback is needed because WebResourceResponse rejects an empty
                        // reason phrase, which some HTTP responses carry.
                        val finalReason = if (!reason.isNullOrBlank()) reason else "OK"

                        // The body stream is passed on unread, so WebView consumes the data as it
                        // arrives.
                        response = WebResourceResponse(
                            mimeType,
                            encoding,
                            httpResponse.code,
                            finalReason,
                            headersMap,
                            httpResponse.body!!.byteStream()
                        )
                        break
                    }
                }
            }
        }


        if (response != null) {
            // Read without being used
            request.method
            Objects.toString(request.url)
            return response
        }

        // Not handled locally
        return null
    }

    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
        super.onReceivedClientCertRequest(view, request)
        Log.e(tag, "onReceivedClientCertRequest: host = ${request.host}, port = ${request.port}")
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        logReceivedError(view, request, error)
        val url = request.url
        // Only a URL with exactly this host and a path segment equal to pathSegment switches to
        // the error page. With pathSegment "videos", /media/videos/a.mp4 matches, but
        // /videos2/a.mp4 does not. Every other failure is only logged.
        if (url.host == host && pathSegment in url.pathSegments) {
            // Video loading is reset before the error flag is set, so the activity leaves its
            // loading state and shows the failure.
            activity.state.resetVideoLoading()
            activity.state.videoError = true
            showErrorPage(view, activity.getString(R.string.tutorial_error), error.description.toString())
            return
        }
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
        Log.e(tag, "onReceivedHttpAuthRequest: host = $host, realm = $realm")
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        logReceivedHttpError(view, request, errorResponse)
        val url = request.url
        if (url.host == host && pathSegment in url.pathSegments) {
            activity.state.resetVideoLoading()
            activity.state.videoError = true
            // The title carries the HTTP status code, and the server's reason phrase becomes the
            // message.
            showErrorPage(view, activity.getString(R.string.general_error_http, errorResponse.statusCode), errorResponse.reasonPhrase)
            return
        }
    }

    override fun onReceivedLoginRequest(view: WebView, realm: String, account: String?, args: String?) {
        super.onReceivedLoginRequest(view, realm, account, args)
        Log.e(tag, "onReceivedLoginRequest: realm = $realm, account = $account, args = $args")
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        super.onReceivedSslError(view, handler, error)
        Log.e(tag, "onReceivedSslError: $error")
    }

    fun showErrorPage(view: WebView, title: String, message: String) {
        // The Uri builder percent-encodes the title and message, so spaces and symbols in error
        // text survive in the query string.
        val uri = Uri.parse("file:///android_asset/error_page.html")
            .buildUpon()
            .appendQueryParameter("title", title)
            .appendQueryParameter("message", message)
            .toString()
        view.loadUrl(uri)
    }

    fun logReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // Calling super here keeps the default WebViewClient handling for every error, not only
        // the tutorial ones.
        super.onReceivedError(view, request, error)

        // Main-frame failures break the whole page, so they are logged as errors. Subresource
        // failures are logged as warnings.
        val priority = if (request.isForMainFrame) Log.ERROR else Log.WARN

        Log.println(
            priority,
            tag,
            "onReceivedError: ${error.errorCode} (${error.description}) ${request.method} ${request.url}"
        )
    }

    fun logReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        // As in logReceivedError, the default handling runs first for every HTTP error before the
        // log line is written.
        super.onReceivedHttpError(view, request, errorResponse)

        val priority = if (request.isForMainFrame) Log.ERROR else Log.WARN

        Log.println(
            priority,
            tag,
            "onReceivedHttpError: ${errorResponse.statusCode} ${request.method} ${request.url}"
        )
    }
}
