package com.evrivel.realityscan

import android.app.Application
import androidx.work.Configuration
import app.capture2.Api
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.project.data.ProjectRepository
import com.evrivel.realityscan.util.Prefs
import com.evrivel.realityscan.util.analytics.AnalyticsReporter

/**
 * The Application: holds the app's services (preferences, the account and cloud service client,
 * analytics).
 */
class RealityScanApp : Application(), Configuration.Provider {
    lateinit var prefs: Prefs
        private set

    /** The client of the environment chosen last (Prefs.apiClass holds its name); production when none was chosen. */
    lateinit var api: Api

    lateinit var analytics: AnalyticsReporter
        private set

    /** The projects on this device. */
    lateinit var projectManager: ProjectRepository
        private set

    /** WorkManager (the project workers) starts on first use with the default setup. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
        val dev = UcsApi(false)
        api = (if (prefs.apiClass == dev.toString()) dev else UcsApi(true)).also { it.loadState(this) }
        analytics = AnalyticsReporter(this)
        projectManager = ProjectRepository(this)
    }
}
