package app.project.ui

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLException
import android.opengl.Matrix
import android.util.Log
import app.gltf2.GltfReader
import app.scene.SceneRenderingBase
import app.scene.ToggleAnimator
import app.ui.frame
import com.evrivel.realityscan.gltf.GltfModel
import com.evrivel.realityscan.gltf.GltfRenderer
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.glutil.PerspectiveCamera
import com.evrivel.realityscan.glutil.ConsumerDispatcher
import com.evrivel.realityscan.glutil.FloatAnimator
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.model.BoundingBox
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import java.io.File
import java.io.IOException
import kotlin.math.max

/**
 * A derived class of [SceneRenderingBase] that will display a single GLTF model an a plane grid.
 */
class ModelSceneRenderer(context: Context) : SceneRenderingBase(context) {

    /** Handles rendering of the GLTF model. */
    lateinit var gltfRenderer: GltfRenderer
        private set

    private val defaultView = PerspectiveCamera()
    private val centeredView = OrthoCamera()
    private val alternateView = OrthoCamera()

    /** The side the free view looks at the box from, once it has been turned to one; null otherwise. */
    var fixedOrthoView: BoundingBox.View? = null
        private set(value) {
            field = value
            onViewSelectedListener?.invoke()
        }

    /** Told when the camera changed between the free and a fixed view. */
    var onViewSelectedListener: (() -> Unit)? = null

    private var boxScale     = 1.0f
    var viewMode: EditMode = Full
        private set

    /** The grid fades in and out (100 ms) when it is shown or hidden. */
    val grid = ToggleAnimator(true) { end ->
        FloatAnimator(gridRenderer.lineAlpha, end, ConsumerDispatcher(2, gridRenderer::lineAlpha)).also {
            animationManager.putAnimation("grid.alpha", it)
        }
    }

    /** Whether the model is drawn; it fades with the grid's timing. */
    val modelVisibility = ToggleAnimator(false) { end ->
        FloatAnimator(modelAlpha, end, ConsumerDispatcher(3, ::modelAlpha)).also {
            animationManager.putAnimation("model.alpha", it)
        }
    }
    var modelAlpha = 0f

    override fun setUp() {
        super.setUp()

        val projection = defaultView.projectionMatrix
        // The projection uses a fixed 65-degree vertical field of view. fovY and fovX are passed
        // as the near and far planes, and both come from boxScale. For example, a box diagonal of
        // 2 gives near 0.02 and far 200.
        Matrix.perspectiveM(projection.data, projection.offset, 65.0f, viewportWidth.toFloat() / viewportHeight, getFovY(), getFovX())

        // Both orthographic cameras get the same viewport and near/far range as the perspective
        // camera.
        centeredView.setFrustum(viewportWidth.toFloat(), viewportHeight.toFloat(), getFovY(), getFovX())
        alternateView.setFrustum(viewportWidth.toFloat(), viewportHeight.toFloat(), getFovY(), getFovX())
    }

    override fun draw(renderContext: RenderContext, mode: GltfRenderer.RenderMode) {
        modelVisibility.start()
        if (modelVisibility.shown) {
            gltfRenderer.draw(
                renderContext,
                getCamera2(),
                mode
            )
        }

        // Only the MODEL pass draws the grid, bounding box and gizmo. Other modes draw the model
        // alone.
        if (mode != GltfRenderer.RenderMode.MODEL) return

        grid.start()

        if (grid.shown) {
            // Culling is off while the grid draws, so both faces of the grid plane are rendered.
            GLES20.glDisable(GLES20.GL_CULL_FACE)
            // A non-null result signals a GL error, and its first element becomes the exception's
            // error code.
            val disableErrors = g1_2.b()
            if (disableErrors != null) {
                throw GLException(
                    (disableErrors[0] as Number).toInt(),
                    g1_2.a("Failed to disable culling", "glDisable", disableErrors)
                )
            }

            // The finally block restores culling even if the grid draw throws, so later drawing
            // still culls back faces.
            try {
                gridRenderer.draw(renderContext, getCamera2())
            } finally {
                // Re-enable culling.
                GLES20.glEnable(GLES20.GL_CULL_FACE)
                val enableErrors = g1_2.b()
                if (enableErrors != null) {
                    throw GLException(
                        (enableErrors[0] as Number).toInt(),
                        g1_2.a("Failed to enable culling", "glEnable", enableErrors)
                    )
                }
            }
        }

        drawBoundingBox(renderContext)
        drawGizmo(renderContext)
    }

    override fun updateCamera(): Boolean {
        // Outside CompressionRatioException mode, a set fixedOrthoView is dropped. The perspective
        // camera first takes the ortho camera's pose around the box centre, so the view does not
        // jump when getCamera falls back to defaultView.
        if (viewMode !is Crop)
            if (fixedOrthoView != null) {
            defaultView.setFromCamera(centeredView, renderedBox?.center)
            fixedOrthoView = null
        }

        return super.updateCamera()
    }

    /**
     * 200 is taken off the height before dividing. For example, width 1000 and height 1200 give
     * 1.0, and a height of exactly 200 leaves a zero divisor.
     */
    override val sceneScale: Float get() = (viewSize.width / (viewSize.height - 200)).toFloat()
    override val isSceneReady get() = viewMode is Crop
    /**
     * This applies the same fixed-view reset as updateCamera, so this query can also clear
     * fixedOrthoView.
     */
    override fun isArCamera(): Boolean {
        if (viewMode !is Crop)
            if (fixedOrthoView != null) {
            defaultView.setFromCamera(centeredView, renderedBox?.center)
            fixedOrthoView = null
        }

        return getCamera2() is PerspectiveCamera
    }

    override fun close() {
        super.close()
        gltfRenderer.close()
    }

    override val isSelectionEnabled get() = gltfRenderer.model != null

    /**
     * A null box leaves boxScale and the frustum unchanged.
     */
    override fun onBoundingBoxChanged(box: BoundingBox?) {
        if (box != null) {
            // Only reset the default camera while it still has its initial angles.
            if (viewMode == Full
                && (defaultView.pitch == -30.0f && defaultView.yaw == 30.0f)) {
                resetCamera(defaultView)
                dirty = true
            }

            // The 0.01 floor keeps a zero-size box from giving zero planes. Length 0 gives near
            // 0.0001 and far 1.
            this.boxScale = max(box.size.length(), 0.01f)
            // setUp re-applies the projections with the new near and far planes.
            setUp()
        }
    }

    override fun getCamera2(): Camera2 {
        // Camera priority is alternateView in CompressionRatioException mode, then centeredView
        // while a fixed view is set, then defaultView.
        if (viewMode is Crop)
            return alternateView

        if (fixedOrthoView != null)
            return centeredView

        return defaultView
    }

    override fun getFovX(): Float {
        // Far is 100 × boxScale and near is boxScale / 100, so far/near is always 10000.
        return 100f*boxScale
    }

    override fun getFovY() = boxScale / 100

    override fun createRenderers(renderContext: RenderContext) {
        super.createRenderers(renderContext)
        // If this throws, gltfRenderer stays unset, and draw, close and isSelectionEnabled throw
        // on access.
        try {
            gltfRenderer = GltfRenderer(renderContext)
        } catch (e: IOException) {
            Log.e("DetailRendering", "Failed to create renderers", e)
            h0_2.a().a("Failed to create renderers: $e")
            h0_2.a().b(e)
        }

        resetCamera(defaultView)
    }

    override fun onViewSelected(newView: BoundingBox.View) {
        val view = newView
        if (viewMode !is Crop && fixedOrthoView == null) fitView(view)
    }

    /** Animates the camera to an orthographic view of the bounding box from the given side. */
    private fun fitView(view: BoundingBox.View) {
        val box = renderedBox
        // When already on centeredView, a temporary copy is framed so the live camera is untouched
        // until the animation runs. Otherwise centeredView is framed, and a copy of the current
        // camera type takes its pose as the target.
        val camera = getCamera2()
        val cam: Camera2 = if (camera == centeredView) {
            val tempCamera = OrthoCamera()
            tempCamera.setFromCamera(camera, box?.center)
            if (box == null)
                return

            tempCamera.frame(view, box, getFovX() / 2, null, null, false)
            tempCamera
        } else {
            centeredView.setFromCamera(camera, box?.center)
            if (box == null)
                return

            centeredView.frame(view, box, getFovX() / 2, null, null, false)
            val current = camera
            current
                .copy()
                .apply {
                    setFromCamera(current, null)
                    setFromCamera(centeredView, box.center)
                }
        }

        // fixedOrthoView is set only when the animation finishes, so getCamera switches to
        // centeredView at the end.
        camera.interpolateTo(animationManager, cam) { fixedOrthoView = view }
    }

    suspend fun loadModel(file: File): GltfModel {
        require(file.exists()) { "Model file $file does not exists" }
        return loadModelInternal(file.name, file)
    }

    private suspend fun loadModelInternal(
        modelName: String,
        openFile: File
    ): GltfModel {
        val loader = GltfReader(openFile)
        // use closes the reader only after readUri and gltfRenderer.load have both run.
        return loader.use {
            it.readUri(modelName)
                .also { gltfRenderer.load(loader) }
        }
    }

    /** Drops the shown model ([model] null). */
    fun setModel(model: GltfModel?) {
        if (model == null) gltfRenderer.releaseResources()
    }

    fun handleTouch(event: android.view.MotionEvent): Boolean = handleTouchEvent(event)

    /** The free view goes back to its start around the box. */
    fun resetView() {
        fixedOrthoView = null
        resetCamera(defaultView)
        dirty = true
    }

    /** The start pose of the free view: 30 degrees from above and from the side, backed off by the box. */
    private fun resetCamera(camera: PerspectiveCamera) {
        camera.frameCameraOnBox()
        camera.update()
    }

    /**
     * Switches between the free view and the crop view of the box ([Crop]); the camera moves from
     * where the previous one was. Returns whether the crop view is shown.
     */
    fun moveCamera(mode: EditMode): Boolean {
        if (viewMode != mode) {
            val previousCamera = getCamera2()
            viewMode = mode
            when (mode) {
                is Crop -> {
                    applyBoxView(mode.view)
                    // The crop camera takes the previous camera's view, centred on the box.
                    getCamera2().setFromCamera(previousCamera, boundingBox?.center)
                    dirty = true
                }
                Full -> {
                    // Only reset the free camera while it still has its initial angles
                    if (defaultView.pitch == -30.0f && defaultView.yaw == 30.0f) {
                        resetCamera(defaultView)
                        dirty = true
                    }
                    val current = getCamera2()
                    // The animation starts from the pose the camera had before it was matched to
                    // the previous camera's view.
                    val start = current.copy()
                    start.setFromCamera(current, null)
                    current.setFromCamera(previousCamera, boundingBox?.center)
                    Camera2.animate(current, animationManager, start) {}
                }
            }
            onViewSelectedListener?.invoke()
        }
        return mode is Crop
    }
}
