/*
 * Wraps a single DownloadableAsset so it can be passed as one immutable value.
 */
package com.evrivel.realityscan.api.functions

internal data class UcsAssetDownload(
    val downloadableAsset: DownloadableAsset
)
