/*
 * Allowed networks; with Gson, WiFiPlusMobileData is written as "WiFi + MobileData".
 */
package com.evrivel.realityscan.util.analytics

import com.google.gson.annotations.SerializedName

enum class DataUsage {
    WiFi,
    @SerializedName("WiFi + MobileData")
    WiFiPlusMobileData
}
