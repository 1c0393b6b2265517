/*
 * Drives ScanProActivity under Robolectric with native graphics and GL shadows, checking shutter
 * photos, RAW output, timed capture and how scan state reaches CameraX. Before each test, a fresh
 * WorkManager is set up and a local UcsStandIn server is started. The server's setting is
 * published as a system property, and the app signs in by reading the authorization code from the
 * authorize URL's redirect. Fake device hardware is installed and the camera permission granted.
 * Each test then polls with settleUntil until the camera and project exist, acts, and tears the
 * activity down. After each test, the camera is unbound, WorkManager reset, the server stopped and
 * the property cleared.
 */
package com.evrivel.realityscan.scan.pro

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.camera2.CaptureRequest
import android.os.Looper
import android.view.View
import androidx.camera.core.ImageCapture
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
import com.evrivel.realityscan.scan.AutoCaptureTimed
import device.DeviceGles20
import device.DeviceGles30
import device.DeviceHardware
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * The pro scan screen over the CameraX stand-in: shutter photos with the settings made by hand, RAW beside them, and
 * the state ids wired to the camera.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp", shadows = [DeviceGles20::class, DeviceGles30::class])
class ScanProActivityTest {
    /**
     * This is read on every access because Robolectric gives each test a new application object.
     */
    private val app get() = RuntimeEnvironment.getApplication() as RealityScanApp
    private lateinit var server: UcsStandIn

    /** WorkManager is held statically; each test's app gets its own. */
    private fun resetWorkManager() = listOf("sDefaultInstance", "sDelegatedInstance").forEach {
        // The static instance fields are nulled by reflection because WorkManager.initialize
        // throws when an instance already exists, which the previous test's app would leave
        // behind.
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
        // Without this the connection would follow the redirect, and the Location header carrying
        // "code=" would never be seen.
        conn.instanceFollowRedirects = false
        // substringAfter returns the whole header if "code=" is absent, so a missing code reaches
        // login as an odd string rather than failing here.
        runBlocking { api.login(UcsLoginInput(conn.getHeaderField("Location").substringAfter("code="), "")) }
        app.api = api
        DeviceHardware.install(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() {
        // ProcessCameraProvider is a process-wide singleton, so the use cases bound by this test's
        // activity must be unbound or they remain bound into the next test.
        ProcessCameraProvider.getInstance(app).get().unbindAll()
        resetWorkManager()
        server.stop()
        // Clearing the property keeps the server address of a stopped server from leaking into a
        // later test.
        System.clearProperty(ServerSettings.PROPERTY)
    }

    /**
     * Polls against a 30 s wall-clock limit. Each round advances the looper by 50 ms of virtual
     * time and sleeps 20 ms of real time so work on other threads, such as camera callbacks and
     * file writes, can progress. check throws IllegalStateException naming what timed out.
     */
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
        // getPixels fills the array row by row with a stride of one bitmap width, so every pixel
        // is read exactly once.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // The mean of each pixel's channel average, on a 0–255 scale; for example, a pixel (30,
        // 60, 90) contributes 60.
        return pixels.map { (Color.red(it) + Color.green(it) + Color.blue(it)) / 3f }.average().toFloat()
    }

    @Test
    fun shutterStoresJpegAndRawTakenWithTheExposureSetByHand() {
        // With useRaw on, each shutter photo also writes a .dng named by its capture id, which the
        // loop below checks.
        app.prefs.useRaw = true
        val controller = Robolectric.buildActivity(ScanProActivity::class.java).setup()
        val activity = controller.get()
        settleUntil("the camera") { activity.captureDelegate.cameraControl != null && activity.currentProject != null }
        val project = activity.currentProject!!
        val shutter = activity.findViewById<View>(R.id.button_capture)

        shutter.performClick()
        settleUntil("the first photo") { project.captureCount.get() == 1 }
        val auto = runBlocking { project.getCaptureList() }.single()
        // The exposure tool's ISO slider: the same exposure time at a higher sensitivity.
        activity.onToolSelected(Tool.Exposure)
        // The current exposure time is kept and only the sensitivity is raised to 1600, so any
        // brightness difference comes from ISO alone.
        activity.scanState.manualExposure = ManualExposureSetting(activity.scanState.exposureTime, 1600)
        // The shutter ignores taps within half a second (of the wall clock) of the last.
        Thread.sleep(600)
        shutter.performClick()
        settleUntil("the second photo") { project.captureCount.get() == 2 }

        val manual = runBlocking { project.getCaptureList() }.single { it.capture.id != auto.capture.id }
        for (capture in listOf(auto, manual)) {
            assertTrue(capture.imageFile.exists() && capture.xmpFile.exists())
            assertTrue(File(project.directory, capture.capture.id + ".dng").exists())
        }
        // The manual photo must be more than half again as bright as the automatic one, a margin
        // that a higher ISO should clear with room to spare.
        assertTrue(brightness(manual.imageFile) > brightness(auto.imageFile) * 1.5f)
        assertEquals(2, activity.scanState.photoCount)
        controller.pause().stop().destroy()
    }

    /** A capture refused before the camera's image capture is ready leaves the shutter free for the next. */
    @Test
    fun aCaptureRefusedBeforeTheCameraIsReadyDoesNotBlockTheNext() {
        val controller = Robolectric.buildActivity(ScanProActivity::class.java).setup()
        val activity = controller.get()
        val setup = activity.captureDelegate
        settleUntil("the camera") { setup.cameraControl != null && activity.currentProject != null }
        val imageCapture = setup.imageCapture
        // With image capture removed, captureAt must refuse and return false. Restoring it and
        // calling again returning true shows the refusal left no busy state behind.
        setup.imageCapture = null
        assertFalse(activity.captureAt(null, 0))
        setup.imageCapture = imageCapture
        assertTrue(activity.captureAt(null, 0))
        settleUntil("the photo") { activity.currentProject!!.captureCount.get() == 1 }
        controller.pause().stop().destroy()
    }

    /** With the timed capture tool on, the shutter starts timed capture though the auto-capture switch is off. */
    @Test
    fun shutterStartsTimedCaptureWithTheSwitchOff() {
        val controller = Robolectric.buildActivity(ScanProActivity::class.java).setup()
        val activity = controller.get()
        settleUntil("the camera") { activity.captureDelegate.cameraControl != null && activity.currentProject != null }
        val project = activity.currentProject!!
        activity.onToolSelected(Tool.TimedCapture)
        activity.findViewById<View>(R.id.button_capture).performClick()
        // At least two photos are required, because a third may already be taken by the time the
        // condition is checked.
        settleUntil("two timed photos") { project.captureCount.get() >= 2 }
        controller.pause().stop().destroy()
    }

    /** Each change of the scan state reaches the camera through the action its state id names. */
    @Test
    fun eachStateChangeReachesTheCameraThroughItsAction() {
        val controller = Robolectric.buildActivity(ScanProActivity::class.java).setup()
        val activity = controller.get()
        val setup = activity.captureDelegate
        settleUntil("the camera") { setup.cameraControl != null }
        // Reads the value the camera control currently holds for a capture request key, as set
        // through the scan state.
        fun option(key: CaptureRequest.Key<*>) = setup.cameraControl!!.captureRequestOptions.getCaptureRequestOption(key)
        val state = activity.scanState

        state.manualFocusDistance = Pair(2.5f, true)
        assertEquals(2.5f, option(CaptureRequest.LENS_FOCUS_DISTANCE))
        state.flashActive = true
        assertEquals(ImageCapture.FLASH_MODE_ON, setup.imageCapture!!.flashMode)
        // A locked white balance leaves the flash off.
        state.whiteBalanceLock = true
        assertEquals(true, option(CaptureRequest.CONTROL_AWB_LOCK))
        assertEquals(ImageCapture.FLASH_MODE_OFF, setup.imageCapture!!.flashMode)
        // SENSOR_EXPOSURE_TIME is in nanoseconds, so 20_000_000 is a 20 ms exposure at ISO 400.
        state.manualExposure = ManualExposureSetting(20_000_000L, 400)
        assertEquals(20_000_000L, option(CaptureRequest.SENSOR_EXPOSURE_TIME))
        // The camera's frames report the exposure back to the state the sliders follow.
        settleUntil("the reported exposure") { state.exposureTime == 20_000_000L && state.sensitivity == 400 }

        state.timedCaptureInterval = AutoCaptureTimed.Interval.Every5Seconds
        // The interval set on the scan state has to end up on the activity's timer, not only in
        // the state.
        assertEquals(AutoCaptureTimed.Interval.Every5Seconds, activity.timedAutoCapture.interval)
        controller.pause().stop().destroy()
    }
}
