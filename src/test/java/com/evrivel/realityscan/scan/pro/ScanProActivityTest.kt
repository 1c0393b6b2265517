package com.evrivel.realityscan.scan.pro

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.camera5.ManualExposureSetting
import app.net.ServerSettings
import com.evrivel.realityscan.R
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.api.functions.UcsLoginInput
import device.DeviceGles20
import device.DeviceGles30
import device.DeviceHardware
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import standin.ucs.UcsStandIn
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The pro scan screen over the CameraX stand-in: shutter photos with the settings made by hand, RAW beside them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp", shadows = [DeviceGles20::class, DeviceGles30::class])
class ScanProActivityTest {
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
        DeviceHardware.install(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() {
        ProcessCameraProvider.getInstance(app).get().unbindAll()
        resetWorkManager()
        server.stop()
        System.clearProperty(ServerSettings.PROPERTY)
    }

    private fun settleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun brightness(file: File): Float {
        val bitmap = BitmapFactory.decodeFile(file.path)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return pixels.map { (Color.red(it) + Color.green(it) + Color.blue(it)) / 3f }.average().toFloat()
    }

    @Test
    fun shutterStoresJpegAndRawTakenWithTheExposureSetByHand() {
        app.prefs.useRaw = true
        val activity = Robolectric.buildActivity(ScanProActivity::class.java).setup().get()
        settleUntil("the camera") { activity.captureDelegate.cameraControl != null && activity.currentProject != null }
        val project = activity.currentProject!!
        val shutter = activity.findViewById<View>(R.id.button_capture)

        shutter.performClick()
        settleUntil("the first photo") { project.captureCount.get() == 1 }
        val auto = runBlocking { project.getCaptureList() }.single()
        // The exposure tool's ISO slider: the same exposure time at a higher sensitivity.
        activity.onToolSelected(Tool.Exposure)
        activity.scanState.manualExposure = ManualExposureSetting(activity.scanState.exposureTime, 1600)
        // A second later: the shutter ignores taps within half a second of the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shutter.performClick()
        settleUntil("the second photo") { project.captureCount.get() == 2 }

        val manual = runBlocking { project.getCaptureList() }.single { it.capture.id != auto.capture.id }
        for (capture in listOf(auto, manual)) {
            assertTrue(capture.imageFile.exists() && capture.xmpFile.exists())
            assertTrue(File(project.directory, capture.capture.id + ".dng").exists())
        }
        assertTrue(brightness(manual.imageFile) > brightness(auto.imageFile) * 1.5f)
        assertEquals(2, activity.scanState.photoCount)
    }
}
