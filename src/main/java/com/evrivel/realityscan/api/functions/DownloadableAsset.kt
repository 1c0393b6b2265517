/*
 * Pairs an asset's description with the URL it can be downloaded from.
 */
package com.evrivel.realityscan.api.functions

class DownloadableAsset(
    val assetInfo: AssetInfo,
    val downloadUrl: String
)
