/*
 * Reply to the sync request, listing DownloadableAsset entries.
 */
package com.evrivel.realityscan.api.functions

class SyncGeneratedAssetsResponse(val assets: List<DownloadableAsset>) : ApiErrorResponse()
