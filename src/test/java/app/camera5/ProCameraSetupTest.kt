/*
 * Binds ProCameraSetup to a Robolectric activity, with one back camera registered in the shadow
 * CameraManager. It checks how camera settings become CameraX capture request options, flash mode
 * and torch state. It also checks what the capture listener and the failure callback receive for
 * JPEG and RAW pictures. Every test calls start, which sets the RAW preference, wires preview,
 * resolution, analyzer and listeners, resumes the activity, and waits until the camera streams.
 * The After method then unbinds everything, so the next test opens the camera afresh.
 */
package app.camera5

import android.hardware.Sensor
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Looper
import android.util.Size
import androidx.activity.ComponentActivity
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import app.preview.CameraListener
import com.evrivel.realityscan.RealityScanApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSensor
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The pro camera (ProCameraSetup) over the CameraX stand-in: settings to capture requests, and pictures. */
@RunWith(RobolectricTestRunner::class)
class ProCameraSetupTest {
    @get:Rule val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication() as RealityScanApp
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java)
    private lateinit var setup: ProCameraSetup
    /**
     * Filled by the capture listener: each picture's id, metadata and raw result (null without
     * RAW), with its frame kept in frames at the same index.
     */
    private val captured = ArrayList<Triple<UUID, ImageMeta, RawResult?>>()
    private val frames = ArrayList<ScanImageSource>()
    /**
     * Request ids that the listener's onCaptureFailed reported.
     */
    private val failed = ArrayList<UUID>()

    @Before
    fun openCamera() {
        // Only facing, flash and intrinsics are set. The intrinsic calibration holds the focal
        // lengths, principal point and skew, and the picture test reads the first value back as
        // 500.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION, floatArrayOf(500f, 500f, 320f, 240f, 0f))
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
    }

    private fun start(useRaw: Boolean, analyzer: ImageAnalysis.Analyzer? = null) {
        // Set before anything is created, since the RAW test expects a .dng beside the JPEG only
        // when this is true.
        app.prefs.useRaw = useRaw
        val activity = controller.create().get()
        setup = ProCameraSetup(activity)
        setup.previewView = PreviewView(activity)
        setup.captureResolution = Size(640, 480)
        // Null means no analysis; the focus-peaking test passes one here, before startCamera, to
        // check it still gets frames.
        setup.analyzer = analyzer
        setup.captureListener = { id, metadata, frame, raw -> captured += Triple(id, metadata, raw); frames += frame }
        setup.listener = object : CameraListener(activity) {
            // Any camera error fails the test at once.
            override fun onError(error: Throwable) = fail("Unexpected error $error")
            override fun onCaptureFailed(requestId: UUID, flushed: Boolean) { failed += requestId }
            override fun onCapture(frame: Any?, success: Boolean) {}
        }
        controller.start().resume()
        setup.startCamera()
        shadowOf(Looper.getMainLooper()).idle()
        // The camera opens on its own thread; the torch answers once it streams.
        val deadline = System.nanoTime() + 5_000_000_000L
        // A successful get is the signal that the camera is open. Until the camera exists,
        // camera!! throws, which runCatching counts as a failure too. The loop retries every 10 ms
        // and gives up after 5 s.
        while (runCatching { setup.camera!!.cameraControl.enableTorch(false).get() }.isFailure) {
            if (System.nanoTime() > deadline) fail("The camera did not open")
            Thread.sleep(10)
        }
    }

    @After
    fun stop() {
        // Releasing every use case lets the next test's start bind the camera from scratch.
        ProcessCameraProvider.getInstance(app).get().unbindAll()
    }

    /**
     * Reads one key back from the Camera2 interop request options; null means the setup left the
     * key unset.
     */
    private fun option(key: CaptureRequest.Key<*>) = setup.cameraControl!!.captureRequestOptions.getCaptureRequestOption(key)

    @Test
    fun manualSettingsBecomeCaptureRequestOptions() {
        start(useRaw = false)
        val settings = setup.cameraSettings

        settings.focus = ManualFocusSetting(2.5f)
        setup.applyFocus()
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, option(CaptureRequest.CONTROL_AF_MODE))
        assertEquals(2.5f, option(CaptureRequest.LENS_FOCUS_DISTANCE))
        settings.focus = AutoFocusState
        setup.applyFocus()
        // Returning to auto focus clears both keys rather than writing automatic values.
        assertNull(option(CaptureRequest.CONTROL_AF_MODE))
        assertNull(option(CaptureRequest.LENS_FOCUS_DISTANCE))

        settings.exposure = ManualExposureSetting(10_000_000L, 400)
        setup.applyExposure()
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, option(CaptureRequest.CONTROL_AE_MODE))
        // Exposure time is in nanoseconds, so this is 10 ms, and 400 is the sensitivity.
        assertEquals(10_000_000L, option(CaptureRequest.SENSOR_EXPOSURE_TIME))
        assertEquals(400, option(CaptureRequest.SENSOR_SENSITIVITY))
        // Locking the automatic exposure drops the manual values.
        settings.exposure = AutoExposureMode.Locked
        setup.applyExposure()
        assertEquals(true, option(CaptureRequest.CONTROL_AE_LOCK))
        assertNull(option(CaptureRequest.CONTROL_AE_MODE))
        assertNull(option(CaptureRequest.SENSOR_EXPOSURE_TIME))
        settings.exposure = AutoExposureMode.Default
        setup.applyExposure()
        // The default mode removes the lock key rather than writing false.
        assertNull(option(CaptureRequest.CONTROL_AE_LOCK))

        settings.whiteBalanceLock = true
        setup.applyWhiteBalance()
        assertEquals(true, option(CaptureRequest.CONTROL_AWB_LOCK))
        settings.whiteBalanceLock = false
        setup.applyWhiteBalance()
        assertNull(option(CaptureRequest.CONTROL_AWB_LOCK))
    }

    @Test
    fun flashNeedsAutomaticExposureAndTorchNeedsTheVisiblePreview() {
        start(useRaw = false)
        val settings = setup.cameraSettings

        settings.flashActive = true
        setup.applyFlash()
        assertEquals(ImageCapture.FLASH_MODE_ON, setup.imageCapture!!.flashMode)
        // flashActive stays true, but a manual exposure switches the flash mode off.
        settings.exposure = ManualExposureSetting(10_000_000L, 400)
        setup.applyFlash()
        assertEquals(ImageCapture.FLASH_MODE_OFF, setup.imageCapture!!.flashMode)

        settings.torchActive = true
        settings.cameraReady = true
        // Torch requested and camera ready, yet the preview surface is not marked visible, so the
        // torch stays off.
        setup.applyTorch()
        assertEquals(TorchState.OFF, setup.camera!!.cameraInfo.torchState.value)
        setup.updatePreviewSurface(true)
        setup.applyTorch()
        // The torch turns on on the camera's thread.
        val deadline = System.nanoTime() + 5_000_000_000L
        // Polls for up to 5 s, idling the main looper each turn so callbacks posted there can run.
        while (setup.camera!!.cameraInfo.torchState.value != TorchState.ON && System.nanoTime() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(TorchState.ON, setup.camera!!.cameraInfo.torchState.value)
    }

    @Test
    fun pictureReachesTheCaptureListenerWithItsMetadata() = runBlocking {
        start(useRaw = false)
        val gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)
        // The reading goes straight to the setup's sensor listener: y of 9.8 here comes back below
        // as gravity.x of -9.8.
        setup.gravitySensor.listener.onSensorChanged(SensorEventBuilder.newBuilder(gravity, floatArrayOf(0f, 9.8f, 0f)).build())
        val id = UUID.randomUUID()

        // The assertions right after rely on the listener having been called by the time
        // takePicture returns.
        setup.takePicture(setup.imageCapture!!, folder.root, id)

        val (capturedId, metadata, raw) = captured.single()
        assertEquals(id, capturedId)
        assertEquals(500f, metadata.lensIntrinsicCalibration!![0])
        // No distortion characteristic was registered for the camera.
        assertNull(metadata.lensDistortion)
        assertEquals(-9.8f, metadata.gravity.x)
        assertNull(raw)
        // The sensor's 640x480 image, a quarter turn from upright.
        val bitmap = frames.single().load()
        assertEquals(Size(640, 480), Size(bitmap.width, bitmap.height))
        assertEquals(90, frames.single().compute())
    }

    @Test
    fun focusPeakingSetBeforeTheCameraStartsGetsFrames() {
        val analysed = CountDownLatch(1)
        // Each image is closed so later frames can follow; the latch opens on the first one.
        start(useRaw = false) { image -> image.close(); analysed.countDown() }
        assertTrue(analysed.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun rawPictureComesAsDngBesideTheJpeg() = runBlocking {
        start(useRaw = true)
        val id = UUID.randomUUID()

        setup.takePicture(setup.imageCapture!!, folder.root, id)

        val raw = captured.single().third!!
        assertEquals(folder.root.resolve("$id.dng"), raw.file)
        // DNG is TIFF-based, and a little-endian TIFF header starts with the bytes "II" and 42,
        // which reads as an asterisk.
        assertEquals("II*", String(raw.file.readBytes().copyOf(3)))
        assertTrue(folder.root.resolve("$id.jpg").exists())
    }

    @Test
    fun failedCaptureIsReportedToTheListener() = runBlocking {
        start(useRaw = true)
        // Stopping the activity before the picture makes the capture fail.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        val id = UUID.randomUUID()

        setup.takePicture(setup.imageCapture!!, folder.root, id)

        // The failure arrives with the request's own id, and the capture listener is never called.
        assertEquals(listOf(id), failed)
        assertTrue(captured.isEmpty())
    }
}
