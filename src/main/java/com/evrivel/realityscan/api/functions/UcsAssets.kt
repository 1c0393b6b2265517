/*
 * Holds a list of UcsAsset values, which the type lets be empty.
 */
package com.evrivel.realityscan.api.functions

internal data class UcsAssets(
    val assets: List<UcsAsset>
)
