/*
 * Sketchfab access token and its expiry, both nullable and null by default.
 */
package com.evrivel.realityscan.api.functions

import java.util.Date

internal data class SketchfabToken(
    val accessToken: String? = null,
    val expiresAt: Date? = null,
)
