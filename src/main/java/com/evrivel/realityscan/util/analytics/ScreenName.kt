/*
 * Screen names; with Gson, ProjectBrowser and ProjectDetail are written with a space, and all
 * others by constant name.
 */
package com.evrivel.realityscan.util.analytics

import com.google.gson.annotations.SerializedName

enum class ScreenName {
    Onboarding,
    Capture,
    Review,
    CaptureArea,
    Crop,
    @SerializedName("Project Browser")
    ProjectBrowser,
    @SerializedName("Project Detail")
    ProjectDetail,
    Settings,
    UpdateRequired,
}
