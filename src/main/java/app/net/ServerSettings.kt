package app.net

import java.net.URI

/**
 * The setting that points the app's server addresses elsewhere (for example at local stand-ins):
 * the system property `realityscan.servers`, a comma-separated list of `host=baseUrl`, e.g.
 * `scan-backend-dev.example=http://localhost:8401`. A URL on a listed host gets that base in place of
 * its scheme, host and port; other URLs, and all URLs when the property is unset, stay as they are.
 */
object ServerSettings {
    const val PROPERTY = "realityscan.servers"

    @JvmStatic
    fun url(url: String): String {
        val spec = System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() } ?: return url
        val uri = runCatching { URI(url) }.getOrNull() ?: return url
        val host = uri.host ?: return url
        val base = spec.split(',').map { it.trim().split('=', limit = 2) }
            .firstOrNull { it.size == 2 && it[0] == host }?.get(1)?.trimEnd('/') ?: return url
        return base + url.substring(url.indexOf(host) + host.length).let { rest ->
            if (uri.port != -1) rest.removePrefix(":${uri.port}") else rest
        }
    }
}
