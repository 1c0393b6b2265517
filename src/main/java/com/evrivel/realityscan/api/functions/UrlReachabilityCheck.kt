package com.evrivel.realityscan.api.functions

import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class UrlReachabilityCheck {

    suspend fun matchesAssetPath(downloadableAsset: DownloadableAsset, assetPath: String): Boolean {
        return downloadableAsset.assetInfo.assetPath == assetPath
    }

    /**
     * Checks if a url is reachable.
     *
     * @return true if a connection to the destination could be made, otherwise false.
     */
    suspend fun isReachable(address: String): Boolean {
        var connection: HttpURLConnection? = null
        try {
            // A malformed address throws MalformedURLException, which is an IOException, so it
            // returns false rather than propagating.
            connection = URL(address).openConnection() as HttpURLConnection
            // Only the connect phase is bounded, at five seconds; no request is sent, so a read
            // timeout never applies.
            connection.connectTimeout = 5000

            connection.connect()

            // Connecting is enough to tell that the destination is reachable.
            return true
        } catch (e: IOException) {
            Log.w(tag, "Can't connect to $address", e)
            return false
        } finally {
            // Runs on both paths; connection is still null only when opening it threw.
            connection?.disconnectAndLog(tag, address)
        }
    }

    /**
     * Catches any failure from disconnect so it cannot replace the result already being returned.
     */
    private fun HttpURLConnection.disconnectAndLog(tag: String?, address: String){
        try {
            disconnect()
        } catch (t: Throwable) {
            Log.e(tag, "Failed to disconnect connection to $address", t)
        }
    }

    companion object {
        private val tag = "TutorialActivity"
    }

}
