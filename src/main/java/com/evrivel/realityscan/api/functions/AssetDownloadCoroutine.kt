/*
 * Picks one download step by coroutineId: 0 starts fetching the named asset and returns Unit, and
 * any other id suspends until a streamed downloadable asset with the same path arrives, then
 * returns it.
 */
package com.evrivel.realityscan.api.functions

import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

class AssetDownloadCoroutine(private val client: ApiSessionState, private val assetName: String, private val coroutineId: Int) {
    suspend fun run(): Any {
        return when (coroutineId) {
            0 -> {
                client.fetchAsset(assetName)
                Unit
            }
            // Waits for the first downloadable asset whose path matches the asset name.
            else -> callbackFlow<DownloadableAsset> {
                TaskContinuation(client, "downloadableAsset", DownloadableAsset::class.java, 1).run(this)
            }.first {
                UrlReachabilityCheck().matchesAssetPath(it, assetName)
            }
        }
    }
}
