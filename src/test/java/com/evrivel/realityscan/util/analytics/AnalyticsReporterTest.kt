/*
 * Checks that analytics events submitted through the app's reporter reach a local telemetry server
 * as posts that carry their fields. It also checks that events submitted while the app counts as
 * offline, or while the server can't be reached, are written to the reporter's cache directory and
 * later sent together in one post. Before each test a fresh server is started and the
 * ServerSettings system property is pointed at its base address. After each test the server is
 * stopped and the property cleared. The network the app sees is set through Robolectric's
 * ConnectivityManager shadow, and because submission finishes asynchronously, results are polled
 * with waitFor.
 */
package com.evrivel.realityscan.util.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.net.ServerSettings
import com.evrivel.realityscan.RealityScanApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import standin.telemetry.TelemetryStandIn

/** Analytics events posted to the local telemetry stand-in, and cached while offline. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsReporterTest {
    /**
     * Reassigned in the second test, when the server is restarted on its old port.
     */
    private lateinit var server: TelemetryStandIn
    private val app get() = RuntimeEnvironment.getApplication() as RealityScanApp

    @Before
    fun start() {
        server = TelemetryStandIn().apply { start(5000, false) }
        System.setProperty(ServerSettings.PROPERTY, "telemetry.example=${server.base}")
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty(ServerSettings.PROPERTY)
    }

    @Suppress("DEPRECATION")
    private fun network(type: Int?) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null type leaves no active network; any other type becomes a connected network of that
        // type.
        shadowOf(cm).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Polls every 20 ms for up to 5 seconds, then fails with an AssertionError that names what
        // was awaited.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * Throws a NullPointerException, instead of giving an empty list, if the cache directory can't
     * be listed.
     */
    private fun cached() = app.analytics.cacheDir.listFiles()!!.toList()

    @Test
    fun eventIsPostedWithItsFields() {
        network(ConnectivityManager.TYPE_WIFI)
        app.analytics.submitEvent(AEvent.SessionCreate(false, "phone", AParam.ScanningMode.Object))
        waitFor("the post") { server.posts.isNotEmpty() }
        val post = server.posts.single()
        assertEquals("Release", post.query["AppEnvironment"])
        // Compared with true so that a missing SessionID, which gives null, fails as well as an
        // empty one.
        assertEquals(post.query["SessionID"]?.isNotEmpty(), true)
        val event = post.body
        assertEquals("sessionCreate", event.get("EventName").asString)
        assertEquals("true", event.get("IsOnline").asString)
        assertEquals("false", event.get("LidarAvailable").asString)
        assertEquals("Object", event.get("ScanningMode").asString)
        // WiFi because the active network set at the start of this test is Wi-Fi.
        assertEquals("WiFi", event.get("DataUsage").asString)
        assertEquals(app.prefs.deviceId, event.get("DeviceID").asString)
        assertTrue(cached().isEmpty())
    }

    @Test
    fun eventsAreCachedOfflineAndSentWhenTheConnectionReturns() = runBlocking {
        // Mobile data only, and the user allows Wi-Fi only: offline for analytics.
        network(ConnectivityManager.TYPE_MOBILE)
        app.analytics.submitEvent(AEvent.SignIn())
        waitFor("the cache file") { cached().size == 1 }

        // Online, but the endpoint can't be reached: the event is cached too.
        network(ConnectivityManager.TYPE_WIFI)
        // The port is kept because the ServerSettings property still holds the first server's
        // address, so the restarted server must listen on the same port.
        val port = server.listeningPort
        server.stop()
        app.analytics.submitEvent(AEvent.AppOpen())
        waitFor("the second cache file") { cached().size == 2 }
        app.analytics.sendCached() // still unreachable: the files stay
        assertEquals(2, cached().size)

        server = TelemetryStandIn(port).apply { start(5000, false) }
        app.analytics.sendCached()
        // Sorted, so the order in which the cached events are sent doesn't matter.
        val names = server.events().map { it.get("EventName").asString }.sorted()
        assertEquals(listOf("appOpen", "signIn"), names)
        assertEquals(1, server.posts.size) // one batch
        // signIn keeps IsOnline false from when it was submitted, although it is sent while
        // online.
        assertEquals("false", server.events().first { it.get("EventName").asString == "signIn" }.get("IsOnline").asString)
        assertTrue(cached().isEmpty())
    }
}
