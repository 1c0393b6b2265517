package com.evrivel.realityscan.util.analytics

import app.onboarding.appScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Sends the events cached while offline (posted on the reporter's main handler after app start). */
class CacheSender(private val reporter: AnalyticsReporter) : Runnable {
    override fun run() {
        appScope.launch(Dispatchers.IO) { reporter.sendCached() }
    }
}
