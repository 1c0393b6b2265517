/*
 * Draws a scene together with an editable bounding box, a ground grid, an orientation gizmo and a
 * pivot marker, and turns touch input into camera moves, corner drags and face picks.
 * createRenderers is the only place shown that assigns the lateinit renderers, so it has to run
 * before the boundingBox setter or any draw method. Each renderFrame drains the touch deltas
 * collected under the gesture lock, updates the camera, may read back one depth pixel to place the
 * pivot, projects a dragged corner, and reads one gizmo pixel to pick a face. handleTouchEvent
 * writes the corner selector's drag state under its lastPosition lock, and renderFrame reads that
 * state under the same lock. Subclasses supply the scene scale and the readiness and selection
 * flags, and react to box and view changes.
 */
package app.scene

import android.content.Context
import android.graphics.PointF
import android.opengl.GLES20
import android.opengl.GLException
import android.opengl.Matrix
import android.util.Log
import android.util.SizeF
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.camera4.PointCloud
import app.collect.directionVector
import app.collect.linePlaneIntersection
import app.collect.vector3
import app.render.AxisGizmo
import app.render.BoundingBoxRenderer
import app.render.CubeLoader
import app.render.GizmoCamera
import app.render.GridRenderer
import app.render.PointCloudRenderer
import app.render.ScreenPass
import app.ui.frameFromRenderer
import com.evrivel.realityscan.R
import com.evrivel.realityscan.gltf.GltfRenderer.RenderMode
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.Framebuffer
import com.evrivel.realityscan.glutil.Mesh
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.glutil.PerspectiveCamera
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.glutil.Shader2
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.util.DoubleTapListener
import com.evrivel.realityscan.util.TouchGestureHandler
import com.evrivel.realityscan.util.TouchGestureState
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.p0_2
import geometry.FloatMatrix
import geometry.Vector
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import kotlin.math.abs
import kotlin.math.max
import kotlin.properties.Delegates
import kotlin.time.Duration.Companion.milliseconds
import android.view.animation.AccelerateDecelerateInterpolator
import com.evrivel.realityscan.glutil.ConsumerDispatcher
import com.evrivel.realityscan.glutil.FloatAnimator

abstract class SceneRenderingBase(context: Context) : SceneView(context) {
    lateinit var boundingBoxRenderer: BoundingBoxRenderer
    lateinit var gizmoRenderer: CubeLoader
    lateinit var gridRenderer: GridRenderer

    /**
     * Setting this reads boundingBoxRenderer, so it throws UninitializedPropertyAccessException if
     * it is set before createRenderers. The steps run in a fixed order: store the box, hand it to
     * the renderer, reframe the camera only once the scene is ready, move the grid, and call
     * onBoundingBoxChanged last, so the subclass sees the renderer and grid already updated.
     */
    var boundingBox: BoundingBox? = null
        set(value) {
            field = value
            boundingBoxRenderer.setBoundingBox(value)
            if (value != null && isSceneReady) {
                updateCamera()
            }
            if (value != null) {
                val grid: GridRenderer = gridRenderer
                val gridX: Float = value.center.x
                // The grid sits on the bottom face of the box
                val gridY: Float = value.center.y - value.size.y / 2
                val gridZ: Float = value.center.z
                val gridMatrix: FloatMatrix = grid.modelMatrix
                gridMatrix.setIdentity()
                Matrix.translateM(gridMatrix.data, gridMatrix.offset, gridX, gridY, gridZ)
            } else {
                // With no box, the grid goes back to an identity model matrix at the origin.
                val gridMatrix: FloatMatrix = gridRenderer.modelMatrix
                gridMatrix.setIdentity()
                Matrix.translateM(gridMatrix.data, gridMatrix.offset, 0.0f, 0.0f, 0.0f)
            }
            onBoundingBoxChanged(value)
        }
    /**
     * Holds the corner-drag state. handleTouchEvent writes it and renderFrame consumes it, both
     * under its lastPosition lock.
     */
    val pivotController: CornerSelector = CornerSelector(context)
    /**
     * activeIndex is set to the system's scaled touch slop in pixels, which is read from
     * ViewConfiguration for this context.
     */
    val gestureDetector: TouchGestureHandler = TouchGestureHandler().apply {
        activeIndex = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Reused by drawGizmo on every frame, so that no camera is allocated per draw.
     */
    val scratchCamera: OrthoCamera = OrthoCamera()
    val tempMatrix: FloatMatrix = FloatMatrix()

    /**
     * drawBoundingBox skips the box while this is above zero. Each orthographic reframe adds one
     * and its animation callback removes it, so overlapping animations keep the box hidden until
     * the last one finishes; then the box fades in.
     */
    internal var animatingBoundingBoxCount by Delegates.observable(0) { _, old, new ->
        if (old != 0 && new == 0) fadeInBoundingBox()
    }
    /**
     * The shown code neither reads nor writes this flag.
     */
    var redrawTrigger = false

    /** Fades the bounding box in over 100 ms. (This was PropertyChangeHandler kind 1.) */
    fun fadeInBoundingBox() {
        val bbRend = boundingBoxRenderer
        bbRend.alpha = 0f
        // The start value is the alpha that was just set to 0, so the fade always begins fully
        // transparent. The dispatcher writes each animated value back through bbRend::alpha.
        val animator = FloatAnimator(bbRend.alpha, 1f, ConsumerDispatcher(1, bbRend::alpha))
        // The key contains the animator's hashCode, so each call registers under its own name.
        animationManager.putAnimation("BoundingBox#" + animator.hashCode() + ".alpha", animator)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.elapsed = 100.milliseconds.inWholeNanoseconds
    }

    /**
     * Passed as the aspect ratio when updateCamera frames the orthographic camera on the box.
     */
    abstract val sceneScale: Float

    abstract fun onBoundingBoxChanged(newBox: BoundingBox?)

    /**
     * Copies the viewport size into the corner selector and the gizmo camera. The grid scale is
     * the vertical field of view, but never less than 1.
     */
    override fun setUp() {
        val width: Int = viewportWidth
        val height: Int = viewportHeight
        pivotController.viewWidth = width
        pivotController.viewHeight = height
        val gizmo: GizmoCamera = gizmoRenderer.gizmo
        gizmo.viewSize = SizeF(width.toFloat(), height.toFloat())
        gizmo.setFrustum(width.toFloat(), height.toFloat(), getFovY(), getFovX())
        val renderer: GridRenderer = gridRenderer
        renderer.gridScale = max(1.0f, getFovY())
    }

    abstract val isSceneReady: Boolean

    /**
     * Returns true when it starts a camera animation. An OrthoCamera is only reframed when the
     * scene is ready; otherwise it falls through both checks and the method returns false. Cameras
     * that are neither ortho nor perspective also return false.
     */
    open fun updateCamera(): Boolean {
        val basicCamera: Camera2 = getCamera2()
        // The target is built on a copy so that getCamera2() keeps its current pose and Camera2.animate
        // can move from it toward the framed copy.
        val currentCamera: Camera2 = basicCamera.copy()
        currentCamera.setFromCamera(basicCamera, null)

        // The counter goes up before the animation starts and comes down in the completion
        // callback, so drawBoundingBox hides the box for the whole move. Example: two reframes
        // started back to back bring it to 2, and the box fades in only when the second one
        // finishes.
        if (isSceneReady && currentCamera is OrthoCamera) {
            animatingBoundingBoxCount += 1
            val animCamera: OrthoCamera = currentCamera
            animCamera.frameFromRenderer(
                boundingBoxRenderer,
                getFovY() / 2.0f,
                aspectRatio = sceneScale
            )
            Camera2.animate(
                getCamera2(),
                animationManager,
                animCamera
            ) { animatingBoundingBoxCount -= 1 }
            return true
        }

        // Perspective cameras get a fixed framing from frameCameraOnBox. Their animation has no
        // callback, so the box stays visible while they move.
        if (currentCamera is PerspectiveCamera) {
            currentCamera.frameCameraOnBox()
            Camera2.animate(
                getCamera2(), animationManager, currentCamera
            ) {}
            return true
        }

        return false
    }

    /**
     * Built from the renderer's current state, unlike boundingBox, which is the value last
     * assigned to the property.
     */
    val renderedBox: BoundingBox?
        get() = boundingBoxRenderer.toBoundingBox()

    /**
     * Null when no box is set. Callers such as renderFrame and frameCameraOnBox fall back to the
     * origin in that case.
     */
    open val boundingBoxCenter: Vector?
        get() {
            val box: BoundingBox = boundingBox
                ?: return null
            return box.center
        }

    abstract val isSelectionEnabled: Boolean

    /**
     * The parent is closed first, then the three renderers this class owns.
     */
    override fun close() {
        super.close()
        boundingBoxRenderer.close()
        gizmoRenderer.close()
        gridRenderer.close()
    }

    /**
     * Sets the GL state first. After each GL call, a non-null result from g1_2.b() becomes a
     * GLException whose code is the first element of that result, and the message names the step
     * that failed.
     */
    override fun createRenderers(context: RenderContext) {
        GLES20.glEnable(3042)
        g1_2.b()?.let { throw GLException((it[0] as Number).toInt(), g1_2.a("Failed to enable blending", "glEnable", it)) }

        GLES20.glEnable(2884)
        g1_2.b()?.let { throw GLException((it[0] as Number).toInt(), g1_2.a("Failed to enable culling", "glEnable", it)) }
        GLES20.glCullFace(1028)
        g1_2.b()?.let { throw GLException((it[0] as Number).toInt(), g1_2.a("Failed to set cull face front", "glCullFace", it)) }
        GLES20.glFrontFace(2304)
        g1_2.b()?.let { throw GLException((it[0] as Number).toInt(), g1_2.a("Failed to set front face clockwise order", "glFrontFace", it)) }

        // The two try blocks are separate, so an IOException in the first still lets the box,
        // gizmo and grid renderers be created. The error is logged and passed to h0_2.
        try {
            sceneRenderer = ScreenPass(context, 1)
            axesRenderer = AxisGizmo(context)
            pivotRenderer = PointCloudRenderer(context, 20.0f)
        } catch (e: IOException) {
            Log.e("SceneRenderingBase", "Failed to create renderers", e)
            h0_2.a().a("Failed to create renderers: $e")
            h0_2.a().b(e)
        }

        try {
            BoundingBoxRenderer(context).also {
                pivotController.sceneState = it
                boundingBoxRenderer = it
            }
            gizmoRenderer = CubeLoader(
                context,
                context.context.resources.getDimensionPixelSize(R.dimen.gizmo_width)
            )
            gridRenderer = GridRenderer(context)
        } catch (e: IOException) {
            Log.e("BoundingBoxRenderingBase", "Failed to create renderers", e)
            h0_2.a().a("Failed to create renderers: $e")
            h0_2.a().b(e)
        }
    }

    /**
     * Called from renderFrame with the face whose inward direction best matches the gizmo pixel
     * under a tap. The default does nothing.
     */
    open fun onViewSelected(newView: BoundingBox.View) {}

    override fun renderFrame(context: RenderContext) {
        val touchGesture: TouchGestureState = gestureHandler
        // All gesture fields are read and reset while holding the gesture lock, so offsets that
        // the touch thread adds between frames are applied exactly once.
        synchronized(touchGesture) {
            val primaryDrag = touchGesture.touchTracker
            val primaryDx: Float = primaryDrag.offsetX
            // A drag is consumed by zeroing its offsets. The value is then divided by originX and
            // originY, so the camera receives the movement made since the last frame, scaled by
            // those two values.
            val primaryDelta: Pair<Float, Float>? = if (primaryDx == 0.0f && primaryDrag.offsetY == 0.0f) {
                null
            } else {
                (primaryDx to primaryDrag.offsetY).also {
                    primaryDrag.offsetX = 0.0f
                    primaryDrag.offsetY = 0.0f
                }
            }
            val scroll: Pair<Float, Float>? = primaryDelta?.let { scrollInput ->
                scrollInput.first / touchGesture.originX to scrollInput.second / touchGesture.originY
            }
            if (scroll != null && scroll != TouchGestureState.ZERO_PAIR)
                // count collects bits for the current gesture: 1 for a primary drag, 2 for a
                // secondary drag, 4 for a pinch. Example: a frame with both a primary drag and a
                // pinch leaves count at 5.
                touchGesture.count = touchGesture.count or 1

            val pinch = touchGesture.cameraState
            val scale: Float = pinch.delta
            pinch.delta = 0.0f
            if (scale != 0.0f)
                touchGesture.count = touchGesture.count or 4

            val secondaryDrag = touchGesture.secondaryTouchTracker
            val secondaryDx: Float = secondaryDrag.offsetX
            val secondaryDelta: Pair<Float, Float>? = if (secondaryDx == 0.0f && secondaryDrag.offsetY == 0.0f) {
                null
            } else {
                (secondaryDx to secondaryDrag.offsetY).also {
                    secondaryDrag.offsetX = 0.0f
                    secondaryDrag.offsetY = 0.0f
                }
            }
            val touch: Pair<Float, Float>? = secondaryDelta?.let { touchInput ->
                touchInput.first / touchGesture.originX to touchInput.second / touchGesture.originY
            }
            if (touch != null && touch != TouchGestureState.ZERO_PAIR)
                touchGesture.count = touchGesture.count or 2

            // viewTransform is called only when at least one input changed. Missing drags are
            // passed as zero, and the sixth argument is always 0.
            if ((scroll != null && scroll != TouchGestureState.ZERO_PAIR || scale != 0.0f || touch != null && touch != TouchGestureState.ZERO_PAIR)) {
                val handler = touchGesture.viewTransform
                if (handler != null) {
                    handler.invoke(
                        scroll?.first ?: 0.0f,
                        scroll?.second ?: 0.0f,
                        touch?.first ?: 0.0f,
                        touch?.second ?: 0.0f,
                        scale,
                        0.0f
                    )
                }
            }
            val doubleTapListener: DoubleTapListener? = touchGesture.gestureDetector.doubleTapListener
            // The last tap position is taken and cleared, so one double tap dispatches one action.
            // It is scaled by originX and originY in the same way as the drags.
            val tapPosition: Pair<Float, Float>? = doubleTapListener?.let {
                val position = it.lastTapPosition
                it.lastTapPosition = null
                position
            }
            if (tapPosition != null) {
                val x: Float = tapPosition.first / touchGesture.originX
                val y: Float = tapPosition.second / touchGesture.originY
                touchGesture.actionDispatcher?.invoke(x, y)
            }
            // enabled holds the value that active had on the previous frame. syncCallback
            // therefore fires once, on the first frame after the gesture ends, with the bits that
            // gesture collected, and count is then reset for the next gesture.
            if (!touchGesture.active && touchGesture.enabled) {
                touchGesture.syncCallback?.invoke(touchGesture.count)
                touchGesture.count = 0
            }
            touchGesture.enabled = touchGesture.active
        }

        getCamera2().update()

        // The pivot is recomputed only on frames where dirty is set and the camera is perspective,
        // and dirty is cleared first so that the work runs once per request.
        if (dirty && getCamera2() is PerspectiveCamera) {
            dirty = false

            val target: Vector = cameraTarget
            val framebufferPass: ScreenPass = sceneRenderer
            framebufferPass.bindFramebuffer(context)
            // Depth is packed into the upper 24 bits of the pixel at the view center
            val depth: Float? = try {
                // Renders the scene in depth mode into the off-screen framebuffer and reads a
                // single pixel at its center. The framebuffer is unbound in finally even if the
                // read throws.
                RenderContext.clearScreen(0.0f, 0.0f, 0.0f, 0.0f)
                draw(context, RenderMode.DEPTH)
                val center: Int = (sceneRenderer.target as Framebuffer).width / 2
                val centerY: Int = (sceneRenderer.target as Framebuffer).height / 2

                val colorBuffer: IntBuffer = ByteBuffer.allocateDirect(4)
                    .order(ByteOrder.BIG_ENDIAN)
                    .asIntBuffer()
                GLES20.glReadPixels(
                    center,
                    centerY,
                    1,
                    1,
                    6408,
                    5121,
                    colorBuffer
                )
                val errors = g1_2.b()
                if (errors == null) {
                    val color: Int = colorBuffer[0]
                    ((color ushr 8) / 16_777_215.0f)
                } else {
                    Log.println(Log.WARN, "SceneRenderingBase", g1_2.a("Failed to read color from framebuffer", "glReadPixels", errors))
                    null
                }
            } finally {
                framebufferPass.unbindFramebuffer(context)
            }

            // null: no pivot found; false: pivot from depth; true: pivot from the plane through the box center
            val usedFallback: Boolean? = if (depth != null && depth != 0.0f) {
                val projection: FloatMatrix = getCamera2().projectionMatrix
                // The depth is turned back into a view-space distance using the projection's
                // element 14 and m22, with 2·depth − 1 as the NDC depth. Example: a depth of 0.5
                // gives an NDC depth of 0, so z = element 14 / m22. The point at distance z on the
                // view axis is then moved to world space by the inverse view matrix and written
                // into cameraTarget.
                val z: Float =
                    projection.data[(projection.offset + 14)] /
                            (getCamera2().projectionMatrix.m22 + (2 * depth - 1))
                val eyePoint: Vector = vector3(0.0f, 0.0f, -z)
                val transform = FloatMatrix()
                getCamera2().viewMatrix.invertTo(transform)
                transform.multiplyVector(eyePoint, target)
                target.perspectiveDivide()
                false
            } else {
                // Fallback: intersects the camera's view line with a plane through the box center,
                // or through the origin when there is no box, and writes the hit into
                // cameraTarget. The result is null when linePlaneIntersection returns null, and
                // then no pivot point is drawn.
                val origin: Vector = getCamera2().viewDirection(null)
                val camera: Camera2 = getCamera2()
                val cameraOrigin: Vector = when (camera) {
                    is PerspectiveCamera -> camera.position
                    is OrthoCamera -> camera.position
                    else -> throw IllegalStateException("Unsupported camera type ${camera::class}")
                }
                val objectCenter: Vector =
                    boundingBoxCenter ?: vector3(
                        0.0f,
                        0.0f,
                        0.0f
                    )
                if (linePlaneIntersection(
                        cameraOrigin,
                        origin,
                        objectCenter,
                        origin,
                        cameraTarget
                    ) == null
                ) null else true
            }

            if (usedFallback != null) {
                target.toString()

                // A seven-value point for the pivot renderer: the target position, then 0, then
                // two flags, then 0. A plane fallback writes 1, 0 into the flags and a depth hit
                // writes 0, 1.
                floatArrayOf(
                    target.x,
                    target.y,
                    target.z,
                    0.0f,
                    if (usedFallback) 1.0f else 0.0f,
                    if (usedFallback) 0.0f else 1.0f,
                    0.0f,
                )
                    .let { values: FloatArray ->
                        pivotRenderer.update(PointCloud(values))
                    }
            }
        }

        if (isSceneReady) {
            if (!boundingBoxRenderer.size.isZero) {
                val controller: CornerSelector = pivotController
                val camera: Camera2 = getCamera2()
                controller.camera = camera
                // dirty and selectedCorner are checked once without the lock and again inside it,
                // because handleTouchEvent may clear them between the two checks.
                if (controller.dirty && controller.selectedCorner != null) {
                    synchronized(controller.lastPosition) {
                        val corner: Int? = controller.selectedCorner
                        if (controller.dirty && corner != null) {
                            controller.sceneState?.let {
                                controller.projectCorner(it, camera, corner)
                            }
                        }
                    }
                }
            }
        }

        val touchHandler: TouchGestureHandler = gestureDetector
        // A pending tap is taken and cleared only while the handler is not active, so a tap is not
        // consumed while a gesture is still in progress.
        val clickPos: PointF? = synchronized(touchHandler) {
            val pending: PointF? = if (!touchHandler.isActive) touchHandler.target as PointF? else null
            if (pending != null) {
                touchHandler.target = null
            }
            pending
        }

        if (isSelectionEnabled && clickPos != null) {
            val framebufferPass: ScreenPass = sceneRenderer
            framebufferPass.bindFramebuffer(context)
            // The gizmo is drawn with its normals as colors to find the face under the tap
            val sample: Vector? = try {
                // The background is cleared to mid-gray, which decodes to a vector of almost zero
                // length, so a tap that misses the gizmo fails the lengthSquared > 0.1 check.
                RenderContext.clearScreen(0.5f, 0.5f, 0.5f, 1.0f)
                val camera: Camera2 = getCamera2()
                gizmoRenderer.gizmo.setFromCamera(camera, null)
                gizmoRenderer.sceneRenderer.draw(context, gizmoRenderer.gizmo, RenderMode.NORMALS)
                val buffer: IntBuffer =
                    ByteBuffer.allocateDirect(4).order(ByteOrder.BIG_ENDIAN)
                        .asIntBuffer()
                GLES20.glReadPixels(
                    clickPos.x.toInt(),
                    (sceneRenderer.target as Framebuffer).height - clickPos.y.toInt(),
                    1,
                    1,
                    6408,
                    5121,
                    buffer
                )
                val errors = g1_2.b()
                if (errors != null) {
                    Log.println(Log.WARN, "BoundingBoxRenderingBase", g1_2.a("Failed to read color from framebuffer", "glReadPixels", errors))
                    null
                } else {
                    val color: Int = buffer.get(0)
                    // The top three bytes hold x, y and z, each mapped from 0..255 to −1..1.
                    // Example: 255 gives 1, 0 gives −1, and 128 gives about 0.004.
                    directionVector(
                        (color shr 24 and 255) / 255.0f * 2.0f - 1.0f,
                        (color shr 16 and 255) / 255.0f * 2.0f - 1.0f,
                        (color shr 8 and 255) / 255.0f * 2.0f - 1.0f
                    )
                }
            } finally {
                framebufferPass.unbindFramebuffer(context)
            }

            var closestView: BoundingBox.View? = null
            if (sample != null && !(sample.lengthSquared() <= 0.1)) {
                // The search starts at 0, so only a face whose negated look vector has a positive
                // dot product with the sample can win. Otherwise closestView stays null and no
                // view is reported.
                var bestDistance = 0.0f
                for (view in BoundingBox.View.entries) {
                    val dist = sample.dot(
                        directionVector(
                            -view.lookVector.x,
                            -view.lookVector.y,
                            -view.lookVector.z
                        )
                    )
                    if (dist > bestDistance) {
                        closestView = view
                        bestDistance = dist
                    }
                }
                closestView.toString()
                sample.toString()
            }
            if (closestView != null) {
                onViewSelected(closestView)
            }
        }
    }

    fun drawBoundingBox(context: RenderContext) {
        // Nothing is drawn while an orthographic reframe is running or while the box has zero
        // size.
        if (isSceneReady && animatingBoundingBoxCount == 0) {
            val renderer: BoundingBoxRenderer = boundingBoxRenderer
            val currentCamera: Camera2 = getCamera2()
            val sceneMatrix: FloatMatrix = renderer.modelMatrix
            val handleMatrix: FloatMatrix = renderer.scratchMatrix
            val shader: Shader2 = renderer.edgeHandleShader
            val shader2: Shader2 = renderer.cornerHandleShader
            val shader3: Shader2 = renderer.boxShader
            val shader4: Shader2 = renderer.overlayShader
            if (!renderer.size.isZero) {
                // The ellipse is used only for a cylinder seen exactly along the y axis, meaning
                // the view's look vector has |y| equal to 1.
                val ellipse: Boolean =
                    renderer.shape == BoundingBox.Shape.Cylinder && abs(renderer.view.lookVector.y) == 1.0f
                shader4.setBoolean("u_Ellipse", ellipse)
                shader4.setFloat(renderer.alpha, "u_Alpha")
                val vector: Vector = renderer.cornerOffset
                // Corners 0 and 2 are projected to the screen and passed to the overlay shader as
                // its two opposite corners. The projection writes into the renderer's reused
                // vectors.
                renderer.getCorner(vector, 0)
                currentCamera.project(vector, vector)
                val transform: FloatMatrix = currentCamera.viewProjectionMatrix
                shader4.setVector("u_TopLeft", vector)
                val vector2: Vector = renderer.sizeOffset
                renderer.getCorner(vector2, 2)
                currentCamera.project(vector2, vector2)
                shader4.setVector("u_BottomRight", vector2)
                RenderContext.drawMesh(renderer.quadMesh, shader4)

                shader3.setMatrix("u_ModelMatrix", sceneMatrix)
                shader3.setMatrix("u_ViewProjMatrix", transform)
                shader3.setFloat(renderer.alpha, "u_Alpha")
                RenderContext.drawMesh(if (ellipse) renderer.ellipseMesh else renderer.boxMesh, shader3)

                shader2.setMatrix("u_ViewProjMatrix", transform)
                shader2.setFloat(renderer.alpha, "u_Alpha")

                shader.setMatrix("u_ViewProjMatrix", transform)
                shader.setFloat(renderer.alpha, "u_Alpha")

                // Handles 0-3 sit on the corners, 4-7 on the edge midpoints
                for (i: Int in 0 until 8) {
                    // Every handle starts from a fresh copy of the model matrix, so one handle's
                    // translation is not carried into the next.
                    sceneMatrix.copyTo(handleMatrix)
                    handleMatrix.translate(renderer.handlePositions[i])
                    val mesh: Mesh = renderer.handleMesh
                    val sel_shader: Shader2 =
                        if (i < 4) shader2 else shader
                    sel_shader.setMatrix("u_ModelMatrix", handleMatrix)
                    // Only the edge handles set u_Horizontal. It is true for 5 and 7; applyBoxView
                    // places those at the midpoints of corners 1–2 and 3–0.
                    if (i >= 4) {
                        sel_shader.setBoolean(
                            "u_Horizontal",
                            i == 7 || i == 5
                        )
                    }
                    RenderContext.drawMesh(mesh, sel_shader)
                }
            }
        }
    }

    fun drawGizmo(context: RenderContext) {
        if (isSelectionEnabled) {
            val box: BoundingBox? = boundingBox
            // With a ready scene and a box, the gizmo camera's view matrix becomes the camera view
            // multiplied by the box's viewMatrix, so the gizmo turns with the box. Otherwise the
            // plain camera is used.
            val camera: Camera2 = if (isSceneReady && box != null) {
                val baseCamera: Camera2 = getCamera2()

                scratchCamera.also { dst ->
                    dst.setFromCamera(baseCamera, null)
                    val renderer: BoundingBoxRenderer = boundingBoxRenderer
                    val temp: FloatMatrix = tempMatrix
                    renderer.viewMatrix.copyTo(temp)

                    val cameraMatrix: FloatMatrix = dst.viewMatrix
                    // The view matrix is copied first because it is also the output of multiplyMM,
                    // and that output must not overlap its inputs.
                    val baseView: FloatMatrix = FloatMatrix().also { cameraMatrix.copyTo(it) }
                    Matrix.multiplyMM(
                        cameraMatrix.data,
                        cameraMatrix.offset,
                        baseView.data,
                        baseView.offset,
                        temp.data,
                        temp.offset
                    )
                    dst.update()
                }
            } else {
                getCamera2()
            }

            gizmoRenderer.gizmo.setFromCamera(camera, null)
            gizmoRenderer.sceneRenderer.draw(context, gizmoRenderer.gizmo, RenderMode.MODEL)
        }
    }

    /**
     * Rotates the box about its current view's negated look vector and stores the rotation derived
     * from the new matrix. When the scene is ready and the camera is orthographic, the camera is
     * also turned by the opposite angle about its own view axis; a perspective camera is left as
     * it is.
     */
    fun rotateBoundingBox(deltaDegrees: Float) {
        val rotationMatrix = boundingBoxRenderer.viewMatrix
        rotationMatrix.rotate(
            deltaDegrees,
            -boundingBoxRenderer.view.lookVector.x,
            -boundingBoxRenderer.view.lookVector.y,
            -boundingBoxRenderer.view.lookVector.z
        )
        boundingBoxRenderer.rotation = p0_2.b(rotationMatrix)
        boundingBoxRenderer.updateTransform()

        if (isSceneReady) {
            val gizmoCamera = getCamera2() as? OrthoCamera ?: return
            val cameraAxis = gizmoCamera.viewDirection(null)

            val rotationMat = FloatMatrix().apply {
                Matrix.setIdentityM(data, offset)
                Matrix.rotateM(
                    data,
                    offset,
                    -deltaDegrees,
                    cameraAxis.x,
                    cameraAxis.y,
                    cameraAxis.z
                )
            }

            // Rotate the camera around the box center by the same angle
            val direction = directionVector(0f, 0f, 0f).also { dir ->
                dir.setBetween(
                    boundingBoxRenderer.center,
                    gizmoCamera.position
                )
                Matrix.multiplyMV(
                    dir.data, dir.offset,
                    rotationMat.data, rotationMat.offset,
                    dir.data, 0
                )
            }

            val tempVector = vector3(0f, 0f, 0f).apply {
                setAlongDirection(
                    boundingBoxRenderer.center,
                    direction,
                    1.0f
                )
            }

            gizmoCamera.frameFromRenderer(
                boundingBoxRenderer,
                getFovY() / 2.0f,
                screenSpaceNudge = tempVector
            )
        }
    }

    /**
     * Switches the box to the face of the given view and rebuilds the eight handle positions and
     * the outline. FACE_INDICES must contain the view, or the !! throws a NullPointerException.
     */
    fun applyBoxView(view: BoundingBox.View) {
        with(boundingBoxRenderer) {
            val corners = handlePositions
            this.view = view

            val data = FloatArray(12)
            for (i in 0..3) {
                val a = BoundingBoxRenderer.CORNERS[BoundingBoxRenderer.FACE_INDICES[view]!![i]]
                // (i + 1) % 4 wraps around, so the last edge midpoint lies between corner 3 and
                // corner 0.
                val b = BoundingBoxRenderer.CORNERS[BoundingBoxRenderer.FACE_INDICES[view]!![(i + 1) % 4]]
                a.copyTo(corners[i])
                corners[i + 4].set((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2, 1.0f)
                data[i * 3 + 0] = a.x
                data[i * 3 + 1] = a.y
                data[i * 3 + 2] = a.z
            }

            // The 12 floats are the four face corners as xyz.
            outlineBuffer.uploadData(h1_2.a(data))
        }
    }

    /**
     * Places the camera at the box center (or at the origin), moves it along +z by the length of
     * the rendered box's size (1 when there is none), clears its rotation, then orbits it by −30
     * and 30 about the center. Example: a size of (3, 4, 0) puts the camera 5 units out before the
     * orbit.
     */
    fun PerspectiveCamera.frameCameraOnBox() {
        val centerPos = boundingBoxCenter ?: vector3(0f, 0f, 0f)
        val camPos = position

        centerPos.copyTo(camPos)
        val boxSize = renderedBox?.size?.length() ?: 1f
        camPos.z += boxSize

        reset()

        pitch = 0f
        yaw = 0f
        roll = 0f

        updateRotationMatrix()

        rotateAround(-30f, 30f, 0f, centerPos)
    }

    /**
     * Corner dragging runs first. When a branch returns true, the event is consumed there and goes
     * neither to the tap detector nor to the parent. The tap detector only sees events when
     * selection is enabled.
     */
    final override fun handleTouchEvent(event: MotionEvent): Boolean {
        if (isSceneReady && !boundingBoxRenderer.size.isZero) {
            val handler = pivotController
            val eventAction = event.actionMasked
            if (when (eventAction) {
                    MotionEvent.ACTION_DOWN -> {
                        // On ACTION_DOWN, a drag starts only if pickCorner finds a corner under
                        // the finger. The event is consumed only in that case.
                        synchronized(handler.lastPosition) {
                            val corner: Int? = handler.sceneState?.let { renderer ->
                                handler.pickCorner(renderer, event.x, event.y)
                            }
                            handler.selectedCorner = corner
                            handler.dirty = corner != null
                            handler.lastPosition.set(event.x, event.y, 0.0f)
                        }
                        handler.dirty
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (handler.dirty) {
                            synchronized(handler.lastPosition) {
                                handler.lastPosition.set(event.x, event.y, 0.0f)
                            }
                            true
                        } else {
                            false
                        }
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        synchronized(handler.lastPosition) {
                            handler.dirty = false
                            handler.selectedCorner = null
                        }
                        false
                    }

                    MotionEvent.ACTION_POINTER_UP -> {
                        // When the second finger lifts while a corner is selected, the drag
                        // resumes from the event position. In every other case dragging stops.
                        if (event.pointerCount == 2 && event.actionIndex == 1 && handler.selectedCorner != null) {
                            synchronized(handler.lastPosition) {
                                handler.dirty = true
                                handler.lastPosition.set(event.x, event.y, 0.0f)
                            }
                        } else {
                            handler.dirty = false
                        }
                        false
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        // A second finger pauses the drag but keeps selectedCorner, so the drag
                        // can resume when that finger lifts.
                        if (event.pointerCount > 1) {
                            synchronized(handler.lastPosition) {
                                handler.dirty = false
                            }
                        }
                        false
                    }

                    else -> false
                }
            ) {
                return true
            }
        }
        if (isSelectionEnabled) gestureDetector.onTouchEvent(event)
        return super.handleTouchEvent(event)
    }
}
