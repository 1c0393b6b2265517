/*
 * Carries three version and platform strings, each with a fixed default used when omitted.
 */
package com.evrivel.realityscan.api.functions

internal data class UcsPostProcessMeta(
    val realityScanVersion: String = "219",
    val realityScanPlatform: String = "android",
    val realityCaptureCloudVersion: String = "117357"
)
