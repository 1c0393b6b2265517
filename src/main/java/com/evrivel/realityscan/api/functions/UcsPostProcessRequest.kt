/*
 * Request payload holding an asset plus metadata, which defaults to a freshly constructed meta.
 */
package com.evrivel.realityscan.api.functions

internal data class UcsPostProcessRequest(val asset: UcsPostProcessAsset, val meta: UcsPostProcessMeta = UcsPostProcessMeta())
