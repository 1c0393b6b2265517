package app.camera5

import android.Manifest
import android.hardware.camera2.CaptureRequest
import android.os.Looper
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.net.ServerSettings
import com.evrivel.realityscan.RealityScanApp
import com.evrivel.realityscan.api.functions.UcsApi
import com.evrivel.realityscan.api.functions.UcsLoginInput
import com.evrivel.realityscan.scan.AutoCaptureTimed
import com.evrivel.realityscan.scan.pro.ScanProActivity
import device.DeviceHardware
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ucs.UcsStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The pro screen's state ids: each change of the scan state reaches the camera through the action its id names. */
@RunWith(RobolectricTestRunner::class)
class ScanProStateWiringTest {
    private val app get() = RuntimeEnvironment.getApplication() as RealityScanApp
    private lateinit var server: UcsStandIn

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

    @Test
    fun eachStateChangeReachesTheCameraThroughItsAction() {
        val activity = Robolectric.buildActivity(ScanProActivity::class.java).setup().get()
        val setup = activity.captureDelegate
        settleUntil("the camera") { setup.cameraControl != null }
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
        state.manualExposure = ManualExposureSetting(20_000_000L, 400)
        assertEquals(20_000_000L, option(CaptureRequest.SENSOR_EXPOSURE_TIME))
        // The camera's frames report the exposure back to the state the sliders follow.
        settleUntil("the reported exposure") { state.exposureTime == 20_000_000L && state.sensitivity == 400 }

        state.timedCaptureInterval = AutoCaptureTimed.Interval.Every5Seconds
        assertEquals(AutoCaptureTimed.Interval.Every5Seconds, activity.timedAutoCapture.interval)
    }
}
