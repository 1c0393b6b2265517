/*
 * Stand-in for the Play in-app update service's factory (app-update's AppUpdateManagerFactory.create): the served
 * manager asks the Play Store app, which this host doesn't have. This one hands out the served library's
 * FakeAppUpdateManager, one for the device: it reports no update until the device says the store has a newer
 * version (the device's "update CODE NAME" command), and the device shows the store's update screen that the app's
 * update flow opens.
 */
package com.google.android.play.core.appupdate

import android.content.Context
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager

object AppUpdateManagerFactory {
    private var manager: FakeAppUpdateManager? = null

    @JvmStatic
    @Synchronized
    fun create(context: Context): FakeAppUpdateManager =
        manager ?: FakeAppUpdateManager(context.applicationContext).also { manager = it }
}
