/*
 * Carries version code, name and release notes, plus an optional transient Play update info.
 */
package com.evrivel.realityscan.util

import com.google.android.play.core.appupdate.AppUpdateInfo

class AppVersionInfo (
    val versionCode: Int,
    val versionName: String,
    val whatsNew: String,
    @Transient
    val appUpdateInfo: AppUpdateInfo? = null,
)
