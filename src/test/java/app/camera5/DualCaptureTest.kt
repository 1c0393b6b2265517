package app.camera5

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.util.concurrent.Executor

/** RAW+JPEG capture of the pro camera (DualCaptureLambda) through the CameraX stand-in. */
@RunWith(RobolectricTestRunner::class)
class DualCaptureTest {
    @get:Rule val folder = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this)
        override val lifecycle: Lifecycle get() = registry
    }
    private lateinit var provider: ProcessCameraProvider
    private lateinit var capture: ImageCapture

    @Before
    fun bindCamera() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        capture = ImageCapture.Builder()
            .setOutputFormat(ImageCapture.OUTPUT_FORMAT_RAW_JPEG)
            .setResolutionSelector(ResolutionSelector.Builder()
                .setResolutionStrategy(ResolutionStrategy(Size(640, 480), ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER))
                .build())
            .build()
        provider = ProcessCameraProvider.getInstance(context).get()
        val camera = provider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, capture)
        owner.registry.currentState = Lifecycle.State.RESUMED
        // The camera opens on its own thread; the torch answers once it streams.
        val deadline = System.nanoTime() + 5_000_000_000L
        while (runCatching { camera.cameraControl.enableTorch(false).get() }.isFailure) {
            if (System.nanoTime() > deadline) fail("The camera did not open")
            Thread.sleep(10)
        }
    }

    @After
    fun unbind() {
        provider.unbindAll()
    }

    private fun takeRawAndJpeg(onStarted: () -> Unit) = runBlocking {
        DualCaptureLambda(
            capture,
            ImageCapture.OutputFileOptions.Builder(folder.root.resolve("c.dng")).build(),
            ImageCapture.OutputFileOptions.Builder(folder.root.resolve("c.jpg")).build(),
            Executor { it.run() },
            onStarted,
        ).invoke(this)
    }

    @Test
    fun oneCaptureSavesRawThenJpeg() {
        var started = false
        val (raw, jpeg) = takeRawAndJpeg { started = true }

        assertTrue(started)
        assertEquals(ImageFormat.RAW_SENSOR, raw.imageFormat)
        assertEquals(Uri.fromFile(folder.root.resolve("c.dng")), raw.savedUri)
        assertEquals(ImageFormat.JPEG, jpeg.imageFormat)
        assertEquals(Uri.fromFile(folder.root.resolve("c.jpg")), jpeg.savedUri)
        // A little-endian TIFF: the DNG of the 640x480 sensor image.
        assertArrayEquals(byteArrayOf('I'.code.toByte(), 'I'.code.toByte(), 42, 0), folder.root.resolve("c.dng").readBytes().copyOf(4))
        assertTrue(folder.root.resolve("c.jpg").length() > 0)
    }

    @Test
    fun captureFailsWhenTheCameraIsClosed() {
        owner.registry.currentState = Lifecycle.State.CREATED
        try {
            takeRawAndJpeg {}
            fail("Expected the capture to fail")
        } catch (e: ImageCaptureException) {
            assertEquals(ImageCaptureException.ERROR_CAMERA_CLOSED, e.imageCaptureError)
        }
    }
}
