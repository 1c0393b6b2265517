/*
 * Sends a prepared HTTP request for a store listing page and scrapes a version name and
 * release-notes text from its HTML, returning both as a pair or null. Sending and reading run on
 * the IO dispatcher, and use closes the request on every return path. Each failure case wraps a
 * message in an Exception passed to h0_2.a().b.
 */
package com.evrivel.realityscan.util

import androidx.core.text.HtmlCompat
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import sk.turn.http.Http
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ProjectWorkerCompanion {
    /**
     * Fetch Play Store listing information
     *
     * @return a Pair with version name and what's new content
     */
    suspend fun fetchVersionInfo(request: Http): Pair<String, String>? {
        request.use {
            withContext(Dispatchers.IO) { request.send() }
            if (request.getResponseCode() != 200) {
                // Negative response codes skip that call but still return null.
                if (request.getResponseCode() >= 0) h0_2.a()
                    .b(Exception("Failed to load Google Play Store listing page: ${request.getResponseCode()} ${request.getResponseMessage()}"))
                return null
            }

            val html = withContext(Dispatchers.IO) { request.getResponseStream().readBytes() }.decodeToString()

            // E.g. [[["2.4.1"]] yields 2.4.1; two or three dot-separated numeric parts are
            // accepted.
            val version = Regex("\\[\\[\\[\"(\\d+\\.\\d+(?:\\.\\d+)?)\"]]").find(html)?.groupValues?.getOrNull(1)

            val whatsNewIdx = html.indexOf("<div itemprop=\"description\">")
            val whatsNew: String? = if (whatsNewIdx >= 0)
                // 28 is the length of the opening div tag, so the text from there up to the next
                // closing div is turned into plain text.
                HtmlCompat.fromHtml(
                    html.substring(
                        whatsNewIdx + 28,
                        html.indexOf("</div>", whatsNewIdx)
                    ),
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                ).toString()
            else null

            // Version is checked first, so a page missing both reports only the version failure.
            return if (version == null) {
                h0_2.a().b(Exception("Failed to parse Version name from Play Store HTML"))
                null
            } else if (whatsNew == null) {
                h0_2.a().b(Exception("Failed to parse What's new from Play Store HTML"))
                null
            } else {
                version to whatsNew
            }
        }
    }
}
