/*
 * Prompt choices; with Gson, OpenSettings is written as "Open Settings", OK by name.
 */
package com.evrivel.realityscan.util.analytics

import com.google.gson.annotations.SerializedName

enum class DataUsagePromptAction {
    OK,
    @SerializedName("Open Settings")
    OpenSettings
}
