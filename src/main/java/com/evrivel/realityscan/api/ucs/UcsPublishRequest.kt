package com.evrivel.realityscan.api.ucs

import com.evrivel.realityscan.api.PublishParams

/**
 * Request to publish the given model assets with the given publish parameters.
 */
internal data class UcsPublishRequest(
    val standardResolutionModelAssetId: String,
    val fullResolutionModelAssetId: String?,
    val publishParams: PublishParams,
)
