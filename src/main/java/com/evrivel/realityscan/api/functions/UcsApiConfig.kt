/*
 * Bundles URLs, a key and limits into one value; only canAccessAdvancedSettings has a default,
 * false.
 */
package com.evrivel.realityscan.api.functions

internal data class UcsApiConfig(
    val epicAuthorizeUrl: String,
    val sketchfabAuthorizeUrl: String,
    val eulaServiceBaseUrl: String,
    val eulaKey: String,

    val canAccessAdvancedSettings: Boolean = false,
    val maxPhotoCount: Int
)
