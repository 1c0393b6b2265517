package app.scene

import android.content.Context
import android.util.DisplayMetrics
import android.util.SizeF
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import app.animation.AnimationManager
import app.math.point3
import app.math.vector3
import app.render.AxisGizmo
import app.render.PointCloudRenderer
import app.render.ScreenPass
import app.ui.ProjectSyncCallback
import app.ui2.ActionDispatcher
import com.evrivel.realityscan.gltf.GltfRenderer
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.glutil.PerspectiveCamera
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.util.TouchGestureState
import java.io.Closeable

abstract class SceneView(context: Context) : Closeable {
    val animationManager = AnimationManager(6)

    init {
        System.nanoTime()
    }

    val clearColor = floatArrayOf(0f, 0f, 0f, 0f)
    val cameraTarget = point3()
    var viewSize = SizeF(1f, 1f)
    var viewportWidth = 1
    var viewportHeight = 1
    /**
     * Scale against the 160 dpi baseline; e.g. an xdpi of 480 gives 3.
     */
    val dpiX: Float = context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT
    val dpiY: Float = context.resources.displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT
    val gestureHandler = TouchGestureState(dpiX, dpiY).apply {
        gestureListener = SceneGestureCallback(this@SceneView)
        gestureCallback = ActionDispatcher(2, this@SceneView)
        touchCallback = ProjectSyncCallback(16, this@SceneView)
    }

    lateinit var sceneRenderer: ScreenPass
    lateinit var axesRenderer: AxisGizmo
    lateinit var pivotRenderer: PointCloudRenderer

    var dirty = false

    fun setClearColor(color: Int) {
        // This extracts all channels and converts them to float
        val colors = floatArrayOf(
            ((color shr 16) and 0xff) / 255f,
            ((color shr 8) and 0xff) / 255f,
            (color and 0xff) / 255f,
            ((color shr 24) and 0xff) / 255f
        )

        // Stored as RGBA although the int is ARGB; e.g. 0x80FF0000 gives 1, 0, 0 and about 0.5.
        System.arraycopy(colors, 0, clearColor, 0, 4)
    }

    open fun isArCamera(): Boolean {
        return getCamera2() is PerspectiveCamera
    }

    abstract fun setUp()

    abstract fun draw(context: RenderContext, renderMode: GltfRenderer.RenderMode)

    abstract fun getCamera2(): Camera2

    abstract fun getFovY(): Float

    abstract fun getFovX(): Float

    fun getCameraDistance(camera: Camera2): Float =
        when (camera) {
            is OrthoCamera -> {
                // For an orthographic camera the scale is returned as the distance.
                camera.scale
            }
            is PerspectiveCamera -> {
                vector3().apply {
                    // For a perspective camera this is the straight-line distance from the camera
                    // to the target.
                    setBetween(camera.position, cameraTarget)
                }.length()
            }
            else -> {
                // Any other camera type throws IllegalStateException.
                error("Unsupported camera type ${camera::class}")
            }
        }

    /**
     * The three lateinit renderers must be assigned before this runs, or it throws.
     */
    override fun close() {
        sceneRenderer.close()
        axesRenderer.close()
        pivotRenderer.close()
    }

    open fun observeLifecycle(lifecycle: Lifecycle) {}

    open fun handleTouchEvent(e: MotionEvent): Boolean {

        // Locking the handler lets any code that also locks it see the detectors and gestureActive
        // change together.
        synchronized(gestureHandler) {

            // Each detector runs in its own statement, so all four see every event and none is
            // skipped by short-circuiting.
            val rotated = gestureHandler.rotateDetector.onTouchEvent(e)
            val moved = gestureHandler.panDetector.onTouchEvent(e)
            val tapped = gestureHandler.tapDetector.onTouchEvent(e)
            val scaled = gestureHandler.scaleDetector.onTouchEvent(e)

            // When no detector consumed the event, the gesture stays active until an up or cancel
            // event.
            if (rotated || moved || tapped || scaled) { gestureHandler.gestureActive = true }
            else if (e.actionMasked == MotionEvent.ACTION_CANCEL || e.actionMasked == MotionEvent.ACTION_UP) { gestureHandler.gestureActive = false }

            return rotated || moved || tapped || scaled
        }
    }
}
