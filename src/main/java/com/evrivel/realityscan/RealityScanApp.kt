package com.evrivel.realityscan

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import app.capture2.Api
import app.onboarding.EnvironmentStore
import app.onboarding.appScope
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.project.data.ProjectRepository
import com.evrivel.realityscan.util.Prefs
import com.evrivel.realityscan.util.SharedFileCleanup
import com.evrivel.realityscan.util.analytics.AnalyticsReporter
import androidx.work.Configuration
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The Application: holds the app's services (preferences, the account and cloud service client,
 * analytics).
 */
class RealityScanApp : Application() {
    lateinit var prefs: Prefs
        private set

    /** The client of the environment chosen last (Prefs.apiClass holds its name); production when none was chosen. */
    lateinit var api: Api

    lateinit var analytics: AnalyticsReporter
        private set

    /** The projects on this device. */
    lateinit var projectManager: ProjectRepository
        private set

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
        api = EnvironmentStore.load(this).also { (it as UcsApi).loadState(this) }
        analytics = AnalyticsReporter(this)
        projectManager = ProjectRepository(this)
        // Without manifest merging WorkManager's own start-up provider is absent, so the app starts it.
        if (!WorkManager.isInitialized()) WorkManager.initialize(this, Configuration.Builder().build())
        createNotificationChannels()
        appScope.launch(Dispatchers.IO) { startUp() }
    }

    /** Work done once per start, off the main thread: shared files older than a day go, the processing templates are read. */
    fun startUp() {
        SharedFileCleanup(this).apply {
            deleteExpiredSharedFiles()
            loadTemplates()
        }
    }

    /** The channels the app posts to: background work in progress, and finished projects. */
    private fun createNotificationChannels() {
        getSystemService(NotificationManager::class.java).createNotificationChannels(listOf(
            NotificationChannel("bgTasks", getString(R.string.notificationChannel_bgTasks), NotificationManager.IMPORTANCE_LOW),
            NotificationChannel("projectUpdates", getString(R.string.notificationChannel_projectUpdates), NotificationManager.IMPORTANCE_DEFAULT),
        ))
    }
}
