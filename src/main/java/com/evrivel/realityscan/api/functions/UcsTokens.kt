/*
 * Token bundle in which every field, including both expiry dates, is optional and defaults to
 * null.
 */
package com.evrivel.realityscan.api.functions

import java.util.Date

internal data class UcsTokens(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val accountId: String? = null,
    val expiresAt: Date? = null,
    val refreshExpiresAt: Date? = null
)
