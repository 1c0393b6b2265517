// Stand-in for androidx.webkit.WebViewAssetLoader (androidx.webkit:webkit, not served on Maven Central): serves the
// app's assets to a web view under an https address, so a local page has a web origin. Only the members the app
// calls: the builder, the assets handler and shouldInterceptRequest.
package androidx.webkit

import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceResponse
import java.io.IOException
import java.net.URLConnection
import java.util.zip.GZIPInputStream

class WebViewAssetLoader private constructor(private val domain: String, private val handlers: List<Pair<String, PathHandler>>) {

    /** Answers a request for [path] (below the handler's prefix), or null to let the web view load it. */
    fun interface PathHandler {
        fun handle(path: String): WebResourceResponse?
    }

    /** Serves files from the app's assets; .svgz files are unpacked. A missing file gives an empty response. */
    class AssetsPathHandler(private val context: Context) : PathHandler {
        override fun handle(path: String): WebResourceResponse = try {
            val stream = context.assets.open(path, AssetManager.ACCESS_STREAMING)
            WebResourceResponse(
                URLConnection.guessContentTypeFromName(path) ?: "text/plain", null,
                if (path.endsWith(".svgz")) GZIPInputStream(stream) else stream,
            )
        } catch (e: IOException) {
            Log.e("WebViewAssetLoader", "Error opening asset path: $path", e)
            WebResourceResponse(null, null, null)
        }
    }

    class Builder {
        private var domain = DEFAULT_DOMAIN
        private val handlers = ArrayList<Pair<String, PathHandler>>()

        fun setDomain(domain: String) = apply { this.domain = domain }

        /** [path] starts and ends with "/", e.g. "/assets/". */
        fun addPathHandler(path: String, handler: PathHandler) = apply { handlers += path to handler }

        fun build() = WebViewAssetLoader(domain, handlers.toList())
    }

    /** The response for an https [url] on the domain below a handler's prefix (the first such handler answers). */
    fun shouldInterceptRequest(url: Uri): WebResourceResponse? {
        if (url.scheme != "https" || url.authority != domain) return null
        val path = url.path ?: return null
        for ((prefix, handler) in handlers) {
            if (path.startsWith(prefix)) return handler.handle(path.removePrefix(prefix))
        }
        return null
    }

    companion object {
        const val DEFAULT_DOMAIN = "appassets.androidplatform.net"
    }
}
