/*
 * Stand-in for Play services' module install API (play-services-base's ModuleInstall.getClient): the served client
 * asks Play services, which this host doesn't have, for optional modules such as subject segmentation. This one
 * answers from the device: the modules are installed unless the device says they are missing ([modulesInstalled],
 * the device's "modules missing" command). Missing modules come with an install intent; sending it installs them.
 */
package com.google.android.gms.common.moduleinstall

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.OptionalModuleApi
import com.google.android.gms.common.api.internal.ApiKey
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ModuleInstall {
    private const val INSTALL_ACTION = "com.google.android.gms.moduleinstall.INSTALL"

    @Volatile
    @JvmStatic
    var modulesInstalled = true

    private var installer: BroadcastReceiver? = null

    @JvmStatic
    fun getClient(context: Context): ModuleInstallClient {
        val app = context.applicationContext
        synchronized(this) {
            if (installer == null) {
                installer = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        modulesInstalled = true
                    }
                }
                ContextCompat.registerReceiver(app, installer, IntentFilter(INSTALL_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
            }
        }
        return Client(app)
    }

    private class Client(private val context: Context) : ModuleInstallClient {
        override fun areModulesAvailable(vararg apis: OptionalModuleApi): Task<ModuleAvailabilityResponse> =
            Tasks.forResult(ModuleAvailabilityResponse(modulesInstalled, 0))

        override fun getInstallModulesIntent(vararg apis: OptionalModuleApi): Task<ModuleInstallIntentResponse> {
            val install = Intent(INSTALL_ACTION).setPackage(context.packageName)
            val intent = if (modulesInstalled) null else PendingIntent.getBroadcast(context, 0, install, PendingIntent.FLAG_IMMUTABLE)
            return Tasks.forResult(ModuleInstallIntentResponse(intent))
        }

        override fun installModules(request: ModuleInstallRequest): Task<ModuleInstallResponse> {
            val already = modulesInstalled
            modulesInstalled = true
            return Tasks.forResult(ModuleInstallResponse(0, already))
        }

        override fun deferredInstall(vararg apis: OptionalModuleApi): Task<Void> = Tasks.forResult(null)

        override fun releaseModules(vararg apis: OptionalModuleApi): Task<Void> = Tasks.forResult(null)

        override fun unregisterListener(listener: InstallStatusListener): Task<Boolean> = Tasks.forResult(true)

        override fun getApiKey(): ApiKey<Api.ApiOptions.NoOptions> = error("The module install stand-in has no Play services API key")
    }
}
