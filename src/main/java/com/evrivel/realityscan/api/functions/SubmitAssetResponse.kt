/*
 * Reply to SubmitAssetRequest, carrying the ID given to the asset.
 */
package com.evrivel.realityscan.api.functions

class SubmitAssetResponse(val assetId: String) : ApiErrorResponse()
