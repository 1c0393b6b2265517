package com.evrivel.realityscan.scan.ar

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.evrivel.realityscan.R
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.api.functions.UcsLoginInput
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.scan.Connection
import com.google.ar.core.TrackingState
import device.CameraScene
import device.DeviceCaptureSession
import device.DeviceGles20
import device.DeviceGles30
import device.DeviceHardware
import device.DeviceImageReader
import app.net.ServerSettings
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkInfo
import standin.ucs.UcsStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The AR scan screen over the ARCore and camera stand-ins: shutter captures, their stored camera, the photo limit. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp", shadows = [DeviceImageReader::class, DeviceCaptureSession::class, DeviceGles20::class, DeviceGles30::class])
class ScanArActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as RealityScanApp
    private lateinit var server: UcsStandIn

    /** WorkManager is held statically; each test's app gets its own. */
    private fun resetWorkManager() = listOf("sDefaultInstance", "sDelegatedInstance").forEach {
        WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }

    @Before
    fun signIn() {
        resetWorkManager()
        WorkManager.initialize(app, Configuration.Builder().build())
        server = UcsStandIn().apply { start(5000, false) }
        System.setProperty(ServerSettings.PROPERTY, server.serverSetting())
        val api = UcsApi(true).also { it.loadState(app) }
        val conn = URL(api.getEpicAuthorizeUrl()).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = false
        runBlocking { api.login(UcsLoginInput(conn.getHeaderField("Location").substringAfter("code="), "")) }
        app.api = api
        app.prefs.autoCaptureAr = false
        DeviceHardware.install(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() {
        CameraScene.roll = 0f
        resetWorkManager()
        server.stop()
        System.clearProperty(ServerSettings.PROPERTY)
    }

    /** Lets time pass as the device does: the main looper, the sensors and the GL frames. */
    private fun settleUntil(seconds: Int, what: String, activity: ScanArActivity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            DeviceHardware.reportMotion(app)
            DeviceHardware.drawFrames(activity)
            Thread.sleep(50)
        }
    }

    @Test
    fun shutterStoresCapturesWithTheirCameraUpToThePhotoLimit() {
        // The phone is held turned a quarter clockwise (its right side down), standing still.
        CameraScene.roll = 90f
        val controller = Robolectric.buildActivity(ScanArActivity::class.java).setup()
        val activity = controller.get()
        settleUntil(30, "tracking", activity) { activity.viewState.arTrackingState == TrackingState.TRACKING && activity.currentProject != null }
        val project: LocalProject = activity.currentProject!!
        val shutter = activity.findViewById<View>(R.id.button_capture)
        assertEquals(0, shadowOf(activity).resultCode)

        shutter.performClick()
        settleUntil(30, "the capture", activity) { project.captureCount.get() == 1 }
        val capture = runBlocking { project.getCaptureList().single() }
        assertTrue(capture.imageFile.exists() && capture.thumbnailFile.exists() && capture.xmpFile.exists())
        // Rotation from gravity: the right side down is a quarter turn.
        assertEquals(90, capture.capture.rotation)
        // The sidecar holds the intrinsics relative to the longer side (the principal point is the centre, no
        // distortion) and the camera where the device is.
        val camera = runBlocking { capture.resolveAlignment() }!!
        assertEquals(CameraScene.FOCAL_RATIO, camera.focalLength!!, 1e-4f)
        assertEquals(0f, camera.principalPoint!!.first, 1e-4f)
        assertEquals(0f, camera.principalPoint!!.second, 1e-4f)
        assertTrue(camera.distortion == null || camera.distortion!!.all { it == 0f })
        val where = CameraScene.pose()
        assertEquals(where[0], camera.position!!.x, 1e-3f)
        assertEquals(where[1], camera.position!!.y, 1e-3f)
        assertEquals(where[2], camera.position!!.z, 1e-3f)

        // Upright, the capture keeps no rotation.
        CameraScene.roll = 0f
        shutter.performClick()
        settleUntil(30, "the second capture", activity) { project.captureCount.get() == 2 }
        assertNull(runBlocking { project.getCaptureList() }.single { it.capture.id != capture.capture.id }.capture.rotation)

        // At the photo limit the shutter takes nothing and the status says so.
        activity.viewState.photoLimit = 2
        shutter.performClick()
        val end = System.currentTimeMillis() + 2000
        settleUntil(5, "a while", activity) { System.currentTimeMillis() > end }
        assertEquals(2, project.captureCount.get())
        assertEquals(activity.getString(R.string.scan_maxCapturesReached), activity.viewState.autoCaptureGuidance)
        // Leaving the scan with captures keeps the project as a draft (result 2, the list's "draft saved").
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(2, shadowOf(activity).resultCode)
        // Closing the screen ends its cloud session.
        controller.pause().stop().destroy()
    }

    @Test
    fun onMobileDataWithWifiOnlyTheScanSendsNothingUntilWifi() {
        // The device is on mobile data, and data usage is "WiFi only" (the default).
        val controller = Robolectric.buildActivity(ScanArActivity::class.java).setup()
        val activity = controller.get()
        val end = System.currentTimeMillis() + 5000
        settleUntil(30, "the session's start", activity) { activity.currentProject != null && System.currentTimeMillis() > end }
        assertEquals(Connection.MobileDataOffline, activity.viewState.connection)
        assertTrue(server.sessions.isEmpty())

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settleUntil(30, "the session on Wi-Fi", activity) { server.sessions.isNotEmpty() }
        assertEquals(Connection.Online, activity.viewState.connection)
        controller.pause().stop().destroy()
    }
}
