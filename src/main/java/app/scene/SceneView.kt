/*
 * Abstract base for a camera-driven scene that holds the clear color, camera target, view and
 * viewport sizes, an animation manager and a touch gesture state. The gesture state's callbacks
 * send double taps to zoomTo and gesture ends to onGestureEnd, and both of those set the dirty
 * flag. Subclasses supply the camera, the fields of view and the set-up, renderer creation and
 * drawing steps. The three lateinit renderers must be assigned before close is called.
 */
package app.scene

import android.content.Context
import android.util.DisplayMetrics
import android.util.SizeF
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import app.animation.AnimationManager
import app.collect.directionVector
import app.collect.vector3
import app.render.AxisGizmo
import app.render.PointCloudRenderer
import app.render.ScreenPass
import com.evrivel.realityscan.gltf.GltfRenderer
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.glutil.PerspectiveCamera
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.util.TouchGestureState
import java.io.Closeable
import kotlin.time.Duration.Companion.milliseconds

abstract class SceneView(context: Context) : Closeable {
    val animationManager = AnimationManager()

    init {
        System.nanoTime()
    }

    val clearColor = floatArrayOf(0f, 0f, 0f, 0f)
    val cameraTarget = vector3(0f, 0f, 0f)
    var viewSize = SizeF(1f, 1f)
    var viewportWidth = 1
    var viewportHeight = 1
    /**
     * Dividing by the default density of 160 gives a scale factor, so a 320 dpi screen yields 2.
     */
    val dpiX: Float = context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT
    val dpiY: Float = context.resources.displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT
    /**
     * The callbacks route gesture results back into this view, so no subclass has to register them
     * itself.
     */
    val gestureHandler = TouchGestureState(dpiX, dpiY).apply {
        viewTransform = ViewTransformFunction(this@SceneView)
        actionDispatcher = { x, y -> zoomTo(x, y) }
        syncCallback = { flags -> onGestureEnd(flags) }
    }

    lateinit var sceneRenderer: ScreenPass
    lateinit var axesRenderer: AxisGizmo
    lateinit var pivotRenderer: PointCloudRenderer

    var dirty = false

    /**
     * Reads the Int as packed ARGB but stores it as RGBA, so 0x80FF0000 becomes 1, 0, 0 and about
     * 0.502.
     */
    fun setClearColor(color: Int) {
        // This extracts all channels and converts them to float
        val colors = floatArrayOf(
            ((color shr 16) and 0xff) / 255f,
            ((color shr 8) and 0xff) / 255f,
            (color and 0xff) / 255f,
            ((color shr 24) and 0xff) / 255f
        )

        // Copies into the existing array rather than replacing it, so any holder of clearColor
        // sees the new values.
        System.arraycopy(colors, 0, clearColor, 0, 4)
    }

    open fun isArCamera(): Boolean {
        return getCamera2() is PerspectiveCamera
    }

    abstract fun setUp()

    abstract fun createRenderers(context: RenderContext)

    abstract fun renderFrame(context: RenderContext)

    abstract fun draw(context: RenderContext, renderMode: GltfRenderer.RenderMode)

    abstract fun getCamera2(): Camera2

    abstract fun getFovY(): Float

    abstract fun getFovX(): Float

    /**
     * Ortho cameras report their scale and perspective cameras their distance to cameraTarget; any
     * other camera type throws IllegalStateException.
     */
    fun getCameraDistance(camera: Camera2): Float =
        when (camera) {
            is OrthoCamera -> {
                camera.scale
            }
            is PerspectiveCamera -> {
                vector3(0f, 0f, 0f).apply {
                    setBetween(camera.position, cameraTarget)
                }.length()
            }
            else -> {
                error("Unsupported camera type ${camera::class}")
            }
        }

    /**
     * If a renderer was never assigned, reading it throws, and any renderers after it in this list
     * are not closed.
     */
    override fun close() {
        sceneRenderer.close()
        axesRenderer.close()
        pivotRenderer.close()
    }

    open fun observeLifecycle(lifecycle: Lifecycle) {}

    open fun handleTouchEvent(e: MotionEvent): Boolean {

        synchronized(gestureHandler) {

            // Each tracker is called in its own statement, so every tracker sees every event even
            // when an earlier one consumes it.
            val rotated = gestureHandler.touchTracker.onTouch(e)
            val moved = gestureHandler.secondaryTouchTracker.onTouch(e)
            val tapped = gestureHandler.gestureDetector.onTouchEvent(e)
            val scaled = gestureHandler.cameraState.onTouch(e)

            // The gesture counts as active once any tracker uses an event, and it ends only on an
            // up or cancel that none of them used.
            if (rotated || moved || tapped || scaled) { gestureHandler.active = true }
            else if (e.actionMasked == MotionEvent.ACTION_CANCEL || e.actionMasked == MotionEvent.ACTION_UP) { gestureHandler.active = false }

            return rotated || moved || tapped || scaled
        }
    }

    /**
     * Double tap at ([x], [y]) in dp: pans the camera towards the tapped point and halves the
     * distance in 250 ms. (This was ActionDispatcher kind 2.)
     */
    fun zoomTo(x: Float, y: Float) {
        val camera = getCamera2()
        if (camera !is PerspectiveCamera && camera !is OrthoCamera) return
        // The offset is measured from the view centre, so a tap 100 dp right of centre at distance
        // 5 pans the copy 100 × 5 × 0.0012 = 0.6 units.
        val dx = x - viewSize.width / 2f
        val dy = y - viewSize.height / 2f
        val scale = getCameraDistance(camera)
        // An ortho camera's view spans twice its scale, so the pan step is doubled to match.
        val distance = if (camera is OrthoCamera) scale * 2f else scale
        val finalCamera = camera.copy()
        finalCamera.setFromCamera(camera, null)
        // pan the copy towards the tapped point
        finalCamera.translate(directionVector(dx * distance * 0.0012f, -distance * dy * 0.0012f, 0f))
        if (finalCamera is OrthoCamera) {
            val newDistance = scale * 0.5f
            finalCamera.setScale(newDistance)
        } else {
            finalCamera.dolly(scale * 0.5f)
        }
        val duration = 250
        // Animates the live camera towards the prepared copy; the callback only marks the scene
        // dirty for perspective cameras.
        camera.animate(animationManager, finalCamera, duration.milliseconds) {
            // Only perspective cameras need the pivot read again.
            if (camera is PerspectiveCamera) dirty = true
        }
    }

    /** A gesture ended; [flags] tells what it changed. The pivot is read again at the next frame. */
    open fun onGestureEnd(flags: Int) {
        dirty = true
    }
}
