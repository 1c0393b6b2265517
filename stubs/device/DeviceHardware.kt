/*
 * Part of the device stand-in: the device's hardware under Robolectric. The back camera (registered with
 * CameraManager with the characteristics the camera code reads; a still request on a capture session draws
 * CameraScene into the request's image readers and reports the capture), image readers that take the camera's YUV
 * images, the motion sensors (gravity, accelerometer, linear acceleration, gyroscope) fed from the device's
 * movement in CameraScene, and the GPU: GLSurfaceView renderers get their surface and frames from a thread of the
 * device; the host has no GL, so GL calls do nothing and object names are handed out.
 * The shadows here are listed in the Device's @Config (and in the @Config of tests that need them).
 */
package device

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.params.Face
import android.media.Image
import android.media.ImageReader
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.SystemClock
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCaptureResult
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowTotalCaptureResult
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicLong
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

object DeviceHardware {
    /** The back camera's sensor: 4000 x 3000, mounted a quarter turn from the portrait display. */
    const val SENSOR_ORIENTATION = 90
    val ACTIVE_ARRAY = Rect(0, 0, 4000, 3000)
    private const val HAL_PIXEL_FORMAT_BLOB = 0x21

    private val sensors = HashMap<Int, Sensor>()

    /** Registers the back camera and the motion sensors. */
    fun install(context: Context) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            val f = CameraScene.FOCAL_RATIO * ACTIVE_ARRAY.width()
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.SENSOR_ORIENTATION, SENSOR_ORIENTATION)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, ACTIVE_ARRAY)
            set(CameraCharacteristics.SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE, ACTIVE_ARRAY)
            set(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION,
                floatArrayOf(f, f, ACTIVE_ARRAY.exactCenterX(), ACTIVE_ARRAY.exactCenterY(), 0f))
            set(CameraCharacteristics.LENS_DISTORTION, FloatArray(5))
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().apply {
                for (size in listOf(Size(1920, 1440), Size(1280, 960), Size(640, 480))) {
                    addOutputSize(ImageFormat.YUV_420_888, size)
                    addOutputSize(HAL_PIXEL_FORMAT_BLOB, size) // JPEG, as the camera lists it
                }
                addOutputSize(ImageFormat.RAW_SENSOR, Size(ACTIVE_ARRAY.width(), ACTIVE_ARRAY.height()))
            }.build())
            set(CameraCharacteristics.CONTROL_AVAILABLE_MODES, intArrayOf(CaptureRequest.CONTROL_MODE_OFF, CaptureRequest.CONTROL_MODE_AUTO))
            set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, intArrayOf(CaptureRequest.CONTROL_AE_MODE_OFF, CaptureRequest.CONTROL_AE_MODE_ON))
            set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(CaptureRequest.CONTROL_AWB_MODE_OFF, CaptureRequest.CONTROL_AWB_MODE_AUTO))
            set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                intArrayOf(CaptureRequest.CONTROL_AF_MODE_OFF, CaptureRequest.CONTROL_AF_MODE_AUTO, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE))
            set(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES,
                intArrayOf(CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE))
            set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1)
            set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1)
            set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 1)
            set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
            set(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL, 10)
            set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f)
            set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, Range(50, 3200))
            set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, Range(100_000L, 1_000_000_000L))
        }
        val cameraManager = context.getSystemService(CameraManager::class.java)
        if ("0" !in cameraManager.cameraIdList) shadowOf(cameraManager).addCamera("0", characteristics)

        val sensorManager = context.getSystemService(SensorManager::class.java)
        for (type in listOf(Sensor.TYPE_GRAVITY, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE)) {
            val sensor = ShadowSensor.newInstance(type)
            sensors[type] = sensor
            shadowOf(sensorManager).addSensor(sensor)
        }
    }

    /**
     * The sensors report what the device's movement in [CameraScene] gives: gravity, and while the device circles the
     * object, the pull towards the centre of the circle and the turn around the vertical.
     */
    fun reportMotion(context: Context) {
        val sensorManager = context.getSystemService(SensorManager::class.java)
        val pose = CameraScene.pose()
        // World vectors to the device's axes (x right, y up, z out of the screen; the camera looks along -z).
        val toDevice = { v: FloatArray -> CameraScene.rotate(floatArrayOf(-pose[3], -pose[4], -pose[5], pose[6]), v) }
        val moving = CameraScene.moving
        val w = if (moving) CameraScene.speed else 0f
        val gravity = toDevice(floatArrayOf(0f, SensorManager.GRAVITY_EARTH, 0f))
        val centre = CameraScene.radius * w * w
        val linear = if (moving) toDevice(floatArrayOf(-pose[0] / CameraScene.radius * centre, 0f, -pose[2] / CameraScene.radius * centre))
            else FloatArray(3)
        val values = mapOf(
            Sensor.TYPE_GRAVITY to gravity,
            Sensor.TYPE_ACCELEROMETER to FloatArray(3) { gravity[it] + linear[it] },
            Sensor.TYPE_LINEAR_ACCELERATION to linear,
            Sensor.TYPE_GYROSCOPE to toDevice(floatArrayOf(0f, w, 0f)),
        )
        for ((type, v) in values) {
            val sensor = sensors[type] ?: continue
            val event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(v)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build()
            shadowOf(sensorManager).sendSensorEventToListeners(event, sensor)
        }
    }

    /** Gives frames to the GLSurfaceViews of [activity] (the one on top) and stops the others'. */
    fun drawFrames(activity: Activity?) {
        val views = ArrayList<GLSurfaceView>()
        fun find(view: View) {
            if (view is GLSurfaceView) views += view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))
        }
        if (activity != null && !activity.isFinishing) find(activity.window.decorView)
        synchronized(gpuThreads) {
            gpuThreads.keys.filter { it !in views }.forEach { gpuThreads.remove(it)?.running = false }
            for (view in views) {
                val renderer = ReflectionHelpers.getField<GLSurfaceView.Renderer?>(view, "mRenderer") ?: continue
                if (view !in gpuThreads) gpuThreads[view] = GpuThread(view, renderer).apply { start() }
            }
        }
    }

    private val gpuThreads = HashMap<GLSurfaceView, GpuThread>()

    /** Stands in for the GLSurfaceView's GL thread: surface created, its size, then about 30 frames a second. */
    private class GpuThread(private val view: GLSurfaceView, private val renderer: GLSurfaceView.Renderer) :
        Thread("GLThread (device)") {
        @Volatile var running = true
        private val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
        private val reported = HashSet<String>()

        init { isDaemon = true }

        override fun run() {
            if (!frame { renderer.onSurfaceCreated(gl, object : EGLConfig() {}) }) return
            var size = Size(0, 0)
            while (running) {
                val now = Size(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1))
                if (now != size) {
                    size = now
                    frame { renderer.onSurfaceChanged(gl, size.width, size.height) }
                }
                frame { renderer.onDrawFrame(gl) }
                sleep(33)
            }
        }

        /** Runs one step; a failure is reported once (drawing itself has no GL behind it here). */
        private fun frame(step: () -> Unit): Boolean = try {
            step()
            true
        } catch (e: InterruptedException) {
            running = false
            false
        } catch (e: Throwable) {
            if (reported.add("${e.javaClass.name}: ${e.message}")) System.err.println("[device] GL frame: $e")
            true
        }
    }
}

/** A YUV_420_888 image (three planes, chroma subsampled by two) made from an ARGB bitmap. */
class YuvImage(bitmap: Bitmap, private val time: Long) : Image() {
    private val w = bitmap.width
    private val h = bitmap.height
    private val planeArray: Array<Plane>

    init {
        val argb = IntArray(w * h)
        bitmap.getPixels(argb, 0, w, 0, 0, w, h)
        val y = ByteArray(w * h)
        val u = ByteArray((w / 2) * (h / 2))
        val v = ByteArray((w / 2) * (h / 2))
        for (row in 0 until h) for (col in 0 until w) {
            val c = argb[row * w + col]
            val r = Color.red(c); val g = Color.green(c); val b = Color.blue(c)
            y[row * w + col] = (0.299f * r + 0.587f * g + 0.114f * b).toInt().coerceIn(0, 255).toByte()
            if (row % 2 == 0 && col % 2 == 0 && row / 2 < h / 2 && col / 2 < w / 2) {
                val i = (row / 2) * (w / 2) + col / 2
                u[i] = (128f - 0.168736f * r - 0.331264f * g + 0.5f * b).toInt().coerceIn(0, 255).toByte()
                v[i] = (128f + 0.5f * r - 0.418688f * g - 0.081312f * b).toInt().coerceIn(0, 255).toByte()
            }
        }
        planeArray = arrayOf(YuvPlane(y, w), YuvPlane(u, w / 2), YuvPlane(v, w / 2))
        mIsImageValid = true
    }

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = time
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> = planeArray
    override fun close() {
        mIsImageValid = false
    }

    private class YuvPlane(private val data: ByteArray, private val rowStride: Int) : Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(data)
    }
}

/** Image readers: the images the device's camera delivers to a reader's surface come out of acquire*Image. */
@Implements(value = ImageReader::class, isInAndroidSdk = false)
class DeviceImageReader : ShadowImageReader() {
    @RealObject private lateinit var reader: ImageReader
    private val images = ConcurrentLinkedQueue<Image>()

    /** The reader's image size (not named width and height: those would shadow the reader's own). */
    val imageWidth: Int get() = reader.width
    val imageHeight: Int get() = reader.height

    @Implementation
    override fun nativeGetSurface(): Surface = super.nativeGetSurface().also { readers[it] = this }

    @Implementation
    fun acquireNextImage(): Image? = images.poll()

    @Implementation
    fun acquireLatestImage(): Image? {
        var latest = images.poll() ?: return null
        while (true) latest = images.poll()?.also { latest.close() } ?: return latest
    }

    /** Queues [image] and tells the reader's listener, as the camera's buffer arriving on the surface does. */
    fun deliver(image: Image) {
        images += image
        val surface = reader.surface
        surface.unlockCanvasAndPost(surface.lockCanvas(null))
    }

    companion object {
        private val readers: MutableMap<Surface, DeviceImageReader> = Collections.synchronizedMap(WeakHashMap())

        fun of(surface: Surface): DeviceImageReader? = readers[surface]
    }
}

/**
 * Capture sessions of the device's camera: a single capture request is taken at once: its image readers get the
 * scene as the camera sees it now, and the callback hears of the start and the result (timestamp, faces when face
 * detection is asked for and a face is in view).
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
class DeviceCaptureSession : ShadowCameraCaptureSessionImpl() {
    @RealObject private lateinit var session: CameraCaptureSession

    @Implementation
    override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        val timestamp = SystemClock.elapsedRealtimeNanos()
        val pose = CameraScene.pose()
        for (target in request.targets) {
            val reader = DeviceImageReader.of(target) ?: continue
            val bitmap = Bitmap.createBitmap(reader.imageWidth, reader.imageHeight, Bitmap.Config.ARGB_8888)
            CameraScene.render(bitmap, pose, 1f, DeviceHardware.SENSOR_ORIENTATION)
            reader.deliver(YuvImage(bitmap, timestamp))
        }
        val number = frames.incrementAndGet()
        val result = ShadowTotalCaptureResult.newTotalCaptureResult()
        Shadow.extract<ShadowCaptureResult>(result).set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
        if (request.get(CaptureRequest.STATISTICS_FACE_DETECT_MODE) == CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE) {
            val faces = if (CameraScene.faceVisible) arrayOf(Face(Rect(1800, 1000, 2200, 1500), 100)) else emptyArray()
            Shadow.extract<ShadowCaptureResult>(result).set(CaptureResult.STATISTICS_FACES, faces)
        }
        if (callback != null) {
            val post = { r: Runnable -> if (handler != null) handler.post(r) else r.run() }
            post(Runnable {
                callback.onCaptureStarted(session, request, timestamp, number)
                callback.onCaptureCompleted(session, request, result)
            })
        }
        return number.toInt()
    }

    companion object {
        private val frames = AtomicLong()
    }
}

/**
 * GL calls do nothing on this host; buffers, textures, framebuffers, shaders and programs get names as on a GPU, and
 * shaders compile and link (Robolectric's own GLES20 shadow is replaced by this one, its methods are not inherited).
 */
@Implements(value = GLES20::class, isInAndroidSdk = false)
class DeviceGles20 {
    companion object {
        private val names = AtomicLong()

        @JvmStatic
        @Implementation
        fun glGenBuffers(n: Int, buffers: IntArray, offset: Int) {
            for (i in 0 until n) buffers[offset + i] = names.incrementAndGet().toInt()
        }

        @JvmStatic
        @Implementation
        fun glGenRenderbuffers(n: Int, buffers: IntArray, offset: Int) = glGenBuffers(n, buffers, offset)

        /** No extensions (and no driver strings). */
        @JvmStatic
        @Implementation
        fun glGetString(name: Int): String = ""

        @JvmStatic
        @Implementation
        fun glGenTextures(n: Int, textures: IntArray, offset: Int) = glGenBuffers(n, textures, offset)

        @JvmStatic
        @Implementation
        fun glGenFramebuffers(n: Int, buffers: IntArray, offset: Int) = glGenBuffers(n, buffers, offset)

        @JvmStatic
        @Implementation
        fun glCreateShader(type: Int): Int = next()

        @JvmStatic
        @Implementation
        fun glCreateProgram(): Int = next()

        /** Compile and link status (and the other queries) answer "true". */
        @JvmStatic
        @Implementation
        fun glGetShaderiv(shader: Int, name: Int, params: IntArray, offset: Int) {
            params[offset] = GLES20.GL_TRUE
        }

        @JvmStatic
        @Implementation
        fun glGetProgramiv(program: Int, name: Int, params: IntArray, offset: Int) {
            params[offset] = GLES20.GL_TRUE
        }

        @JvmStatic
        @Implementation
        fun glCheckFramebufferStatus(target: Int): Int = GLES20.GL_FRAMEBUFFER_COMPLETE

        internal fun next() = names.incrementAndGet().toInt()
    }
}

@Implements(value = GLES30::class, isInAndroidSdk = false)
class DeviceGles30 {
    companion object {
        @JvmStatic
        @Implementation
        fun glGenVertexArrays(n: Int, arrays: IntArray, offset: Int) {
            for (i in 0 until n) arrays[offset + i] = DeviceGles20.next()
        }
    }
}
