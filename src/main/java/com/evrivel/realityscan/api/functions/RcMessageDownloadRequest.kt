/*
 * Requests a download of the asset at a path, filtered by download tags.
 */
package com.evrivel.realityscan.api.functions

class RcMessageDownloadRequest(
    val assetPath: String,
    val tags: RcDownloadTags
) : ApiMessage(MsgType.download, RcMessageDownloadResponse::class.java)
