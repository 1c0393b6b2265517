/*
 * Groups a blob description, its asset path and its metadata flags as plain data.
 */
package com.evrivel.realityscan.api.functions

class AssetInfo(
    val blobInfo: BlobInfo,
    val assetPath: String,
    val metaData: MetaData
)
