/*
 * Request named submitAssetRequest that sends AssetInfo and is answered with SubmitAssetResponse.
 */
package com.evrivel.realityscan.api.functions

class SubmitAssetRequest(val assetInfo: AssetInfo) :
    UcsRequest<SubmitAssetResponse>(UcsRequestName.submitAssetRequest, SubmitAssetResponse::class.java)
