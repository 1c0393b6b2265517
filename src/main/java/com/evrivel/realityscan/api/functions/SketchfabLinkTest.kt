/*
 * Result with a single flag saying whether a Sketchfab link is OK.
 */
package com.evrivel.realityscan.api.functions

internal data class SketchfabLinkTest(
    val isLinkOk: Boolean,
)
