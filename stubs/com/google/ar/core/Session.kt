/*
 * Stand-in for ARCore (com.google.ar:core, not served on Maven Central): the session with its configuration, camera
 * configs, frames, camera, anchors, tracking states and the install request, with the members the app calls. It
 * tracks from the start: once resumed (and, for a shared-camera session, once the app's capture session is
 * configured) every update() gives a frame whose camera pose is the device's pose in the simulated scene
 * (stubs/device/CameraScene), which moves as the driver lets time pass, and whose CPU image is drawn from that scene.
 */
package com.google.ar.core

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.os.SystemClock
import android.util.Size
import com.google.ar.core.exceptions.SessionPausedException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import device.CameraScene
import device.YuvImage
import java.nio.FloatBuffer
import java.util.EnumSet

enum class TrackingState { TRACKING, PAUSED, STOPPED }

enum class TrackingFailureReason { NONE, BAD_STATE, INSUFFICIENT_LIGHT, EXCESSIVE_MOTION, INSUFFICIENT_FEATURES, CAMERA_UNAVAILABLE }

enum class Coordinates2d { OPENGL_NORMALIZED_DEVICE_COORDINATES, TEXTURE_NORMALIZED }

class ArCoreApk private constructor() {
    enum class InstallStatus { INSTALLED, INSTALL_REQUESTED }

    /** ARCore is this stand-in, so it is always installed. */
    fun requestInstall(activity: Activity, userRequestedInstall: Boolean): InstallStatus = InstallStatus.INSTALLED

    companion object {
        private val instance = ArCoreApk()

        @JvmStatic
        fun getInstance() = instance
    }
}

class Config internal constructor() {
    enum class FocusMode { FIXED, AUTO }
    enum class DepthMode { DISABLED, AUTOMATIC }
    enum class PlaneFindingMode { DISABLED, HORIZONTAL }
    enum class LightEstimationMode { DISABLED, AMBIENT_INTENSITY }
    enum class UpdateMode { BLOCKING, LATEST_CAMERA_IMAGE }

    var focusMode = FocusMode.FIXED; private set
    var depthMode = DepthMode.DISABLED; private set
    var planeFindingMode = PlaneFindingMode.HORIZONTAL; private set
    var lightEstimationMode = LightEstimationMode.AMBIENT_INTENSITY; private set
    var updateMode = UpdateMode.BLOCKING; private set

    fun setFocusMode(mode: FocusMode) = apply { focusMode = mode }
    fun setDepthMode(mode: DepthMode) = apply { depthMode = mode }
    fun setPlaneFindingMode(mode: PlaneFindingMode) = apply { planeFindingMode = mode }
    fun setLightEstimationMode(mode: LightEstimationMode) = apply { lightEstimationMode = mode }
    fun setUpdateMode(mode: UpdateMode) = apply { updateMode = mode }

    internal fun copy() = Config().also {
        it.focusMode = focusMode; it.depthMode = depthMode; it.planeFindingMode = planeFindingMode
        it.lightEstimationMode = lightEstimationMode; it.updateMode = updateMode
    }
}

class CameraConfig internal constructor(val cameraId: String, val facingDirection: FacingDirection) {
    enum class TargetFps { TARGET_FPS_30, TARGET_FPS_60 }
    enum class FacingDirection { BACK, FRONT }
    enum class DepthSensorUsage { REQUIRE_AND_USE, DO_NOT_USE }
    enum class StereoCameraUsage { REQUIRE_AND_USE, DO_NOT_USE }

    /** Size of the CPU image ([Frame.acquireCameraImage]), sensor-oriented. */
    val imageSize = Size(640, 480)
}

class CameraConfigFilter(session: Session) {
    internal var targetFps: Set<CameraConfig.TargetFps> = EnumSet.allOf(CameraConfig.TargetFps::class.java)
    internal var facing = CameraConfig.FacingDirection.BACK
    internal var depthSensorUsage: Set<CameraConfig.DepthSensorUsage> = EnumSet.allOf(CameraConfig.DepthSensorUsage::class.java)

    fun setTargetFps(fps: EnumSet<CameraConfig.TargetFps>) = apply { targetFps = fps }
    fun setFacingDirection(direction: CameraConfig.FacingDirection) = apply { facing = direction }
    fun setDepthSensorUsage(usage: EnumSet<CameraConfig.DepthSensorUsage>) = apply { depthSensorUsage = usage }
    fun setStereoCameraUsage(usage: EnumSet<CameraConfig.StereoCameraUsage>) = this
}

class Session(context: Context, features: Set<Feature>) {
    enum class Feature { SHARED_CAMERA }

    private val cameraManager = context.applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private val shared = if (Feature.SHARED_CAMERA in features) SharedCamera() else null
    private var configuration = Config()
    private var resumed = false
    private var closed = false
    private var displayRotation = 0
    private var displayWidth = 1
    private var displayHeight = 1
    private var geometryChanged = false
    private var lastFrame: Frame? = null

    var cameraConfig: CameraConfig

    init {
        // Cameras ARCore can track with: the device's 30 fps cameras, each facing one way.
        cameraConfig = supportedConfigs().firstOrNull { it.facingDirection == CameraConfig.FacingDirection.BACK }
            ?: throw UnavailableDeviceNotCompatibleException("No back camera on this device")
    }

    val sharedCamera: SharedCamera
        get() = shared ?: throw IllegalStateException("Session was not created with Feature.SHARED_CAMERA")

    /** A copy: changes take effect through [configure]. */
    val config: Config get() = configuration.copy()

    fun configure(config: Config) {
        configuration = config.copy()
    }

    fun getSupportedCameraConfigs(filter: CameraConfigFilter): List<CameraConfig> =
        if (CameraConfig.TargetFps.TARGET_FPS_30 !in filter.targetFps ||
            CameraConfig.DepthSensorUsage.DO_NOT_USE !in filter.depthSensorUsage) emptyList()
        else supportedConfigs().filter { it.facingDirection == filter.facing }

    private fun supportedConfigs() = cameraManager.cameraIdList.mapNotNull { id ->
        when (cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)) {
            CameraCharacteristics.LENS_FACING_BACK -> CameraConfig(id, CameraConfig.FacingDirection.BACK)
            CameraCharacteristics.LENS_FACING_FRONT -> CameraConfig(id, CameraConfig.FacingDirection.FRONT)
            else -> null
        }
    }

    @Synchronized
    fun resume() {
        check(!closed) { "Session is closed" }
        resumed = true
        shared?.onResume()
    }

    @Synchronized
    fun pause() {
        resumed = false
        shared?.onPause()
    }

    @Synchronized
    fun close() {
        resumed = false
        shared?.onPause()
        closed = true
    }

    fun setCameraTextureName(textureId: Int) {}

    @Synchronized
    fun setDisplayGeometry(rotation: Int, widthPx: Int, heightPx: Int) {
        displayRotation = rotation
        displayWidth = widthPx
        displayHeight = heightPx
        geometryChanged = true
    }

    /** The latest camera frame. Time that has not passed since the last call gives the same frame again. */
    @Synchronized
    fun update(): Frame {
        if (!resumed) throw SessionPausedException()
        val now = SystemClock.elapsedRealtimeNanos()
        lastFrame?.let { if (it.timestamp == now && !geometryChanged) return it }
        val streaming = shared?.isStreaming ?: true
        val pose = CameraScene.pose()
        val camera = Camera(
            Pose(pose.copyOfRange(0, 3), pose.copyOfRange(3, 7)),
            if (streaming) TrackingState.TRACKING else TrackingState.PAUSED,
            if (streaming) TrackingFailureReason.NONE else TrackingFailureReason.CAMERA_UNAVAILABLE,
            displayWidth, displayHeight)
        val frame = Frame(now, camera, geometryChanged, displayRotation, cameraConfig.imageSize)
        geometryChanged = false
        lastFrame = frame
        shared?.onFrame(now)
        return frame
    }

    /** Anchors stay where they are put: the simulated world does not drift. */
    fun createAnchor(pose: Pose): Anchor {
        if (!resumed) throw SessionPausedException()
        return Anchor(pose)
    }
}

class Anchor internal constructor(val pose: Pose) {
    var trackingState = TrackingState.TRACKING; private set

    fun detach() {
        trackingState = TrackingState.STOPPED
    }
}

class Camera internal constructor(
    val displayOrientedPose: Pose,
    val trackingState: TrackingState,
    val trackingFailureReason: TrackingFailureReason,
    private val viewWidth: Int,
    private val viewHeight: Int,
) {
    fun getViewMatrix(dest: FloatArray, offset: Int) {
        displayOrientedPose.inverse().toMatrix(dest, offset)
    }

    /** Perspective projection of the camera's lens onto the view (display geometry) set on the session. */
    fun getProjectionMatrix(dest: FloatArray, offset: Int, near: Float, far: Float) {
        val f = CameraScene.FOCAL_RATIO * maxOf(viewWidth, viewHeight)
        dest.fill(0f, offset, offset + 16)
        dest[offset] = 2f * f / viewWidth
        dest[offset + 5] = 2f * f / viewHeight
        dest[offset + 10] = -(far + near) / (far - near)
        dest[offset + 11] = -1f
        dest[offset + 14] = -2f * far * near / (far - near)
    }
}

class Frame internal constructor(
    val timestamp: Long,
    val camera: Camera,
    private val geometryChanged: Boolean,
    private val displayRotation: Int,
    private val imageSize: Size,
) {
    val androidCameraTimestamp: Long get() = timestamp

    fun hasDisplayGeometryChanged() = geometryChanged

    /**
     * Maps view points to points of the camera image. Only normalized device coordinates to normalized texture
     * coordinates are supported; the image is sensor-oriented (a quarter turn from the portrait display).
     */
    fun transformCoordinates2d(inputType: Coordinates2d, input: FloatBuffer, outputType: Coordinates2d, output: FloatBuffer) {
        require(inputType == Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES && outputType == Coordinates2d.TEXTURE_NORMALIZED) {
            "Unsupported transform $inputType -> $outputType"
        }
        val turns = ((SENSOR_ORIENTATION / 90 - displayRotation) % 4 + 4) % 4
        input.rewind()
        output.rewind()
        while (input.remaining() >= 2) {
            var u = (input.get() + 1f) / 2f
            var v = (1f - input.get()) / 2f
            // Each turn maps a view point to the image seen a quarter turn counter-clockwise.
            repeat(turns) { val t = u; u = v; v = 1f - t }
            output.put(u)
            output.put(v)
        }
        input.rewind()
        output.rewind()
    }

    /** The CPU image (YUV_420_888) of this frame, drawn from the simulated scene. */
    fun acquireCameraImage(): Image {
        val bitmap = Bitmap.createBitmap(imageSize.width, imageSize.height, Bitmap.Config.ARGB_8888)
        val pose = camera.displayOrientedPose
        CameraScene.render(bitmap, pose.translation + pose.rotationQuaternion, 1f, SENSOR_ORIENTATION)
        return YuvImage(bitmap, timestamp)
    }

    private companion object {
        const val SENSOR_ORIENTATION = 90
    }
}
