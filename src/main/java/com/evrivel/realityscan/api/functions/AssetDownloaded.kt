/*
 * Pairs an asset's blob, path and metadata with the identifier of the requester.
 */
package com.evrivel.realityscan.api.functions

class AssetDownloaded(
    val assetInfo: AssetInfo,
    val requesterId: String
)
