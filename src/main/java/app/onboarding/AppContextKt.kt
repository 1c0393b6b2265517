/*
 * Extension accessors reach the app's analytics, API, prefs and project manager through the one
 * RealityScanApp application object.
 */
@file:JvmName("AppContextKt")

package app.onboarding

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import app.capture2.Api
import com.evrivel.realityscan.RealityScanApp

fun Context.getAnalytics() =
    realityScanApp.analytics

fun Context.getApi(): Api =
    realityScanApp.api

fun Context.getPrefs() =
    realityScanApp.prefs

fun Context.getProjectManager() =
    realityScanApp.projectManager

/**
 * The cast throws ClassCastException if the application class is not RealityScanApp.
 */
val Context.realityScanApp
    get() = applicationContext as RealityScanApp

val ContextWrapper.installerPackageName: String?
    get() = if (Build.VERSION.SDK_INT >= 30) {
        packageManager.getInstallSourceInfo(packageName).installingPackageName
    } else {
        packageManager.getInstallerPackageName(packageName)
    }
