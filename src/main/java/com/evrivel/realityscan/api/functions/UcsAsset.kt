/*
 * Pairs an asset's id and blobId with a string tag map and a path.
 */
package com.evrivel.realityscan.api.functions

internal data class UcsAsset(
    val id: String,
    val blobId: String,
    val tags: Map<String, String>,
    val assetPath: String
)
