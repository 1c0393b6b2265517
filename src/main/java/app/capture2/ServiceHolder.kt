/*
 * Holds one shared Gson and one OkHttpClient, built once when the object is first accessed.
 */
package app.capture2

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient

object ServiceHolder {
    @JvmField
    val gson: Gson
    @JvmField
    val httpClient: OkHttpClient

    init {
        // Leaves <, >, & and similar characters unescaped in JSON output.
        val builder = GsonBuilder().disableHtmlEscaping()
        gson = builder.create()
        val clientBuilder = OkHttpClient.Builder()
        httpClient = clientBuilder.build()
    }
}
