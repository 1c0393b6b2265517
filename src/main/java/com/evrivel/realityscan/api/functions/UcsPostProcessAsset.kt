/*
 * Pairs an id with metadata that defaults to a fresh UcsPostProcessAssetMetaData instance.
 */
package com.evrivel.realityscan.api.functions

internal data class UcsPostProcessAsset(
    val id: String,
    val metaData: UcsPostProcessAssetMetaData = UcsPostProcessAssetMetaData()
)
