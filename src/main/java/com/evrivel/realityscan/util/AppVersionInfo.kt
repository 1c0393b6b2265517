package com.evrivel.realityscan.util

import app.capture.a_2

class AppVersionInfo (
    val versionCode: Int,
    val versionName: String,
    val whatsNew: String,
    @Transient
    val appUpdateInfo: a_2? = null,
)
