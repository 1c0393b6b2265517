/*
 * Renders the AR scan scene with OpenGL: each render frame advances the ARCore session, and each
 * draw paints the camera feed, point cloud, captured images, bounding box and gizmo. renderFrame
 * hands the session the camera texture and display geometry, pulls the new frame, stores tracked
 * camera poses in a bounded history (read by poseAt and pushed to poseListeners), loads the ARCore
 * view and projection into the capture-mode camera, and reports tracking changes. draw uses the
 * camera picked by the current ScanView and updates the selection from each capture's frame
 * distance. Captures live in a keyed map plus an ordered list that must stay in step, and their
 * mean position is the centroid. createRenderers must run before draw, close or a session update,
 * since they use the lateinit renderers.
 */
package app.scan

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLException
import android.opengl.Matrix
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.collection.CircularArray
import androidx.lifecycle.LifecycleEventObserver
import app.ar.AnchorPoses
import app.scene.SceneRenderingBase
import app.scene.ToggleAnimator
import app.render.TextureQuad
import app.render.TextureSlot
import app.render.CaptureOverlay
import app.render.LineRenderer
import app.render.PointCloudRenderer
import app.render.ScreenPass
import com.evrivel.realityscan.glutil.Camera2
import com.evrivel.realityscan.glutil.FlyCamera
import com.evrivel.realityscan.glutil.OrthoCamera
import com.evrivel.realityscan.glutil.PerspectiveCamera
import com.evrivel.realityscan.glutil.RenderContext
import com.evrivel.realityscan.gltf.GltfRenderer
import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.data.CaptureAlign
import com.evrivel.realityscan.scan.RenderMode
import com.evrivel.realityscan.util.KeySelectorComparator
import com.evrivel.realityscan.util.OrderedCollection
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.h0_2
import com.google.ar.core.Coordinates2d
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingFailureReason
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.SessionPausedException
import geometry.FloatMatrix
import geometry.Vector
import app.collect.vector3
import java.io.IOException
import java.util.Collections
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.Duration.Companion.seconds

/** OpenGL renderer in ARCore scan (AR) mode. */
class ScanRenderer(context: ScanBaseActivity) : SceneRenderingBase(context) {
    /**
     * Drawn full screen in Capture mode. Its first texture id is handed to the session as the
     * camera texture, and its quad texture coordinates are rewritten whenever ARCore reports a
     * display geometry change.
     */
    private lateinit var cameraFeedRenderer: TextureQuad
    /**
     * Drawn once per capture. After each draw its distanceToFrame decides whether that capture is
     * selected, and setUp sizes it from boxScale.
     */
    lateinit var captureRenderer: CaptureOverlay
    lateinit var pointCloudRenderer: PointCloudRenderer
    private lateinit var arPclRenderer: ScreenPass
    private lateinit var lineRenderer: LineRenderer

    /**
     * Mean translation of all capture model matrices, or null with no captures. It is the fallback
     * for boundingBoxCenter.
     */
    var centroid: Vector? = null
    /**
     * Counts draws with captures shown. It resets and triggers a re-sort when it passes 60, so
     * from zero the sort runs on every 61st such draw.
     */
    private var frameCounter = 0L

    /**
     * Receives selectedIds itself, not a copy, so the list keeps changing after the call returns.
     */
    var onSelectedCapturesChanged: ((List<String>) -> Unit)? = null
    /** Told of each change of the tracking state and its failure reason, on the render thread. */
    var stateListener: ((TrackingState, TrackingFailureReason) -> Unit)? = null
    /**
     * When set, each session update recomputes its world pose and inverse. Stored poses are then
     * relative to it, the capture camera's view is built from it, and reported tracking also
     * depends on the anchor.
     */
    var anchorOffset: AnchorPoses? = null

    /** Provides the current ARCore session, or null. */
    var sessionProvider: () -> Session? = { null }

    /**
     * Holds the viewport size from setUp plus a changed flag. The next session update hands the
     * geometry to ARCore once and clears the flag.
     */
    private val displayGeometry = DisplayGeometry(context)
    /**
     * Two 4x4 matrices sharing one 32-float array, the second starting at offset 16.
     */
    val matrices = FloatArray(32).let { data -> Array(2) { FloatMatrix(data, it * 16) } }
    /**
     * Ids map to slots in entries, while elements sets the draw order. Adds and removals update
     * both.
     */
    private val captures = OrderedCollection<String, TextureSlot>()
    /**
     * Pairs of camera timestamp and pose. Capacity is 510, but each add trims to the newest 500,
     * so 501 entries drop one from the front.
     */
    val poseHistory = CircularArray<Pair<Long, Pose>>(500 + 10)
    /**
     * Used in Capture mode and fed each new frame from the ARCore camera.
     */
    private val idleCamera = FlyCamera()
    /**
     * Used in Review mode. Its projection is overwritten with the ARCore projection on each new
     * frame.
     */
    private val previewCamera = PerspectiveCamera()
    private val arCamera = OrthoCamera()

    /**
     * Only frames newer than this update the pose history and camera matrices, so a repeated frame
     * is skipped.
     */
    private var lastTimestamp = 0L
    /**
     * When a session update failure was logged less than 10 s ago, the next failure is not logged,
     * but the frame is still reported as paused.
     */
    private var lastErrorLogNanos = Duration.ZERO

    /**
     * Ids of captures whose last draw gave a finite frame distance.
     */
    private val selectedIds = ArrayList<String>()
    /**
     * Last reported state. It starts at PAUSED and NONE, so a first frame reporting the same pair
     * does not notify stateListener.
     */
    private var trackingState = TrackingState.PAUSED
    private var trackingFailure = TrackingFailureReason.NONE
    /**
     * Set on start and on ON_START, then cleared once the next session update has passed the
     * camera texture to ARCore.
     */
    internal var cameraTextureNeedsSet = true

    /** Fades the captures (kind 0) and the point cloud (kind 1) in and out. */
    private val frameGateA = ToggleAnimator(true, CaptureRenderLambda(this, 0))
    /**
     * Gates the point cloud in draw. start() runs before each read of shown.
     */
    val frameGateB = ToggleAnimator(true, CaptureRenderLambda(this, 1))
    /**
     * Points are drawn only for captures whose alignment is still NotAttempted.
     */
    private var showPoints = true
    private var pointSizeFixed = true
    /**
     * Listeners run on the render thread with each new tracked pose. Iterating a synchronized list
     * needs its lock held, which is why renderFrame wraps the loop in synchronized.
     */
    val poseListeners = Collections.synchronizedList(ArrayList<(Pose) -> Unit>())

    /**
     * Largest side of the bounding box, at least 0.01. It drives the near and far planes and the
     * capture overlay size.
     */
    private var boxScale = 1f
    /**
     * Picks the camera, whether the camera feed and the tracking gate apply (Capture), and whether
     * selection and scene-ready are on (Crop).
     */
    private var sessionMode: ScanView = ScanView.Capture

    /** The render mode of the scan screen; each has its camera (AR, free review view, crop view). */
    var renderMode: RenderMode
        get() = sessionMode.mode
        set(value) {
            // Assigning the current mode does nothing. Otherwise the matching entry is picked, for
            // example BoundingBox gives Crop. first throws if no entry matches.
            if (value != sessionMode.mode) sessionMode = ScanView.entries.first { it.mode == value }
        }

    private companion object {
        const val DEFAULT_FLAG = 0

        // 10 seconds
        val LOG_INTERVAL = 10.seconds
    }

    /**
     * Runs on viewport setup and again from onBoundingBoxChanged, so projections and overlay size
     * follow both the view size and the box size.
     */
    override fun setUp() {
        super.setUp()
        // getFovY() and getFovX() fill perspectiveM's near and far arguments. With boxScale 2
        // that gives near 0.02 and far 200.
        Matrix.perspectiveM(
            previewCamera.projection.data, previewCamera.projection.offset, 65f,
            viewportWidth.toFloat() / viewportHeight.toFloat(), getFovY(), getFovX()
        )
        // The crop camera uses the same near and far planes as the review camera.
        arCamera.setFrustum(viewportWidth.toFloat(), viewportHeight.toFloat(), getFovY(), getFovX())
        // With boxScale 0.5 this gives 0.03, and with 4 it gives 0.12.
        captureRenderer.pendingAspectRatio = boxScale.coerceAtLeast(1f) * 0.03f
        // The flag set below makes the next session update pass the new size and rotation to
        // ARCore.
        displayGeometry.width = viewportWidth
        displayGeometry.height = viewportHeight
        displayGeometry.changed = true
    }

    /**
     * Only the MODEL pass draws here. The order is camera feed, point cloud, captures with
     * selection, box, then gizmo.
     */
    override fun draw(renderContext: RenderContext, mode: GltfRenderer.RenderMode) {
        if (mode != GltfRenderer.RenderMode.MODEL) return
        if (sessionMode == ScanView.Capture && sessionProvider() != null) {
            RenderContext.drawMesh(cameraFeedRenderer.mesh, cameraFeedRenderer.shader)
        }
        // In Capture mode an untracked frame shows only the camera feed. Review and Crop keep
        // drawing whatever the tracking state.
        if (trackingState != TrackingState.TRACKING && sessionMode == ScanView.Capture) return
        frameGateB.start()
        frameGateA.start()
        if (frameGateB.shown) {
            val camera = getCamera2()
            val shader = pointCloudRenderer.shader
            shader.setMatrix("u_ModelViewProjection", camera.viewProjection)
            shader.setBoolean("u_RenderQuality", pointSizeFixed)
            // The value comes before the uniform name in this call.
            shader.setFloat(pointCloudAlpha, "u_Alpha")
            RenderContext.drawMesh(pointCloudRenderer.pointMesh, shader)
        }

        var selChanged = false
        // Alias of the field, so the additions and removals below change selectedIds directly.
        val selIds = selectedIds
        if (frameGateA.shown) {
            frameCounter++
            if (frameCounter > 60) {
                frameCounter = 0L
                // farthest captures first, by clip-space depth
                captures.elements.sortWith(KeySelectorComparator { capture: TextureSlot ->
                    val m = getCamera2().viewProjection
                    val p = capture.modelMatrix
                    -(m.data[m.offset + 3] * p.data[p.offset + 12] +
                        m.data[m.offset + 7] * p.data[p.offset + 13] +
                        m.data[m.offset + 11] * p.data[p.offset + 14] +
                        m.data[m.offset + 15])
                })
            }
            // With culling off, capture geometry is drawn from either side.
            GLES20.glDisable(GLES20.GL_CULL_FACE)
            val disableErrors = g1_2.b()
            // A non-null result becomes a GLException whose code is its first element.
            if (disableErrors != null) {
                throw GLException((disableErrors[0] as Number).toInt(), g1_2.a("Failed to disable culling", "glDisable", disableErrors))
            }
            // The finally block turns culling back on even when a capture draw throws, so later
            // passes keep culling.
            try {
                for (capture in captures.elements) {
                    captureRenderer.draw(
                        renderContext, getCamera2(), capture,
                        showPoints && capture.captureAlign == CaptureAlign.NotAttempted
                    )
                    val ref = capture.id
                    val distance = captureRenderer.distanceToFrame
                    // A capture becomes selected once its distance is finite and is dropped once
                    // it is Float.MAX_VALUE. A finite distance on an already selected capture
                    // changes nothing.
                    val shouldSelect = ref in selIds
                    if (distance < Float.MAX_VALUE && !shouldSelect) {
                        selIds += ref
                        selChanged = true
                    } else if (distance == Float.MAX_VALUE && shouldSelect) {
                        selIds -= ref
                        selChanged = true
                    }
                }
            } finally {
                GLES20.glEnable(GLES20.GL_CULL_FACE)
                val enableErrors = g1_2.b()
                if (enableErrors != null) {
                    throw GLException((enableErrors[0] as Number).toInt(), g1_2.a("Failed to enable culling", "glEnable", enableErrors))
                }
            }
        } else if (selIds.isNotEmpty()) {
            selIds.clear()
            selChanged = true
        }
        // At most one notification per draw, however many captures changed.
        if (selChanged) onSelectedCapturesChanged?.invoke(selIds)

        drawBoundingBox(renderContext)
        drawGizmo(renderContext)
    }

    override val sceneScale: Float get() = (viewSize.width / (viewSize.height - 200)).toFloat()
    /**
     * The box center wins when there is one; the capture centroid is used otherwise.
     */
    override val boundingBoxCenter: Vector? get() = super.boundingBoxCenter ?: centroid
    override val isSceneReady: Boolean get() = sessionMode == ScanView.Crop
    /**
     * Capture textures are closed before the shared renderers.
     */
    override fun close() {
        super.close()
        for (capture in captures.elements) {
            capture.close()
        }
        cameraFeedRenderer.close()
        captureRenderer.close()
        pointCloudRenderer.close()
        arPclRenderer.close()
        lineRenderer.close()
    }

    override val isSelectionEnabled: Boolean get() = sessionMode == ScanView.Crop

    override fun observeLifecycle(lifecycle: Lifecycle) {
        // The display listener while started (LifecycleDispatchObserver kind 4).
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                // A restart marks the camera texture to be handed to the session again.
                Lifecycle.Event.ON_START -> {
                    displayGeometry.register()
                    cameraTextureNeedsSet = true
                }
                Lifecycle.Event.ON_STOP -> displayGeometry.unregister()
                else -> {}
            }
        })
    }

    /**
     * The camera used by draw and by the capture depth sort.
     */
    override fun getCamera2(): Camera2 = when (sessionMode) {
        ScanView.Capture -> idleCamera
        ScanView.Review -> previewCamera
        ScanView.Crop -> arCamera
    }

    override fun createRenderers(renderContext: RenderContext) {
        super.createRenderers(renderContext)
        // An IOException is logged and reported, and the review camera is still reset. Renderers
        // not assigned before the failure stay uninitialized.
        try {
            cameraFeedRenderer = TextureQuad(renderContext)
            captureRenderer = CaptureOverlay(renderContext)
            pointCloudRenderer = PointCloudRenderer(renderContext, 10f)
            arPclRenderer = ScreenPass(renderContext, 0)
            lineRenderer = LineRenderer(renderContext).apply {
                lineShader.lineWidth = b4_2.a(renderContext.context, 1f)
            }
        } catch (e: IOException) {
            Log.e("ScanRendering", "Failed to create renderers", e)
            h0_2.a().a("Failed to create renderers: $e")
            h0_2.a().b(e)
        }
        resetCamera(previewCamera)
    }

    /** The review view's start: 30 degrees from above and from the side, backed off by the box. */
    private fun resetCamera(camera: PerspectiveCamera) {
        // Framing happens before update, so the camera matrices come from the new framing.
        camera.frameCameraOnBox()
        camera.update()
    }

    /**
     * The box changes the review camera only while it still sits at exactly pitch -30 and yaw 30.
     */
    override fun onBoundingBoxChanged(box: BoundingBox?) {
        if (box != null && sessionMode == ScanView.Review) {
            if (previewCamera.pitch == -30f && previewCamera.yaw == 30f) {
                resetCamera(previewCamera)
                dirty = true
            }
        }
        if (box != null) {
            // For a 0.4 × 1.2 × 0.8 box, boxScale becomes 1.2, giving near 0.012, far 120 and
            // overlay size 0.036 through setUp.
            boxScale = maxOf(box.size.x, box.size.y, box.size.z).coerceAtLeast(0.01f)
            setUp()
        }
    }

    override fun renderFrame(renderContext: RenderContext) {
        super.renderFrame(renderContext)
        val session = sessionProvider()
        // With no session, PAUSED and NONE are reported.
        val stateAndFailure = session?.updateForRenderFrame()
            ?: (TrackingState.PAUSED to TrackingFailureReason.NONE)
        finishRenderFrame(stateAndFailure)
    }

    /**
     * The texture name and display geometry are set before update(), so the frame it returns
     * already uses them. It returns the camera's tracking state and failure reason.
     */
    private fun Session.updateForRenderFrame(): Pair<TrackingState, TrackingFailureReason> {
        if (cameraTextureNeedsSet) {
            setCameraTextureName(cameraFeedRenderer.texture.ids[0])
            cameraTextureNeedsSet = false
        }
        if (displayGeometry.changed) {
            setDisplayGeometry(displayGeometry.display.rotation, displayGeometry.width, displayGeometry.height)
            displayGeometry.changed = false
        }

        // A paused session and any other failure both return PAUSED and NONE without touching
        // poses or cameras.
        val frame = try {
                update()
            } catch (_: SessionPausedException) {
                Log.w("ScanRendering", "Session update while paused")
                return TrackingState.PAUSED to TrackingFailureReason.NONE
            } catch (e: Exception) {
                val now = System.nanoTime().nanoseconds
                if (now - lastErrorLogNanos >= LOG_INTERVAL) {
                    lastErrorLogNanos = now
                    Log.e("ScanRendering", "Session update failed", e)
                }
                return TrackingState.PAUSED to TrackingFailureReason.NONE
            }

        // The anchor's world pose and its inverse are refreshed on every update, before either is
        // used below.
        anchorOffset?.let {
            val pose = it.anchor.pose.compose(it.offset)
            it.run {
                worldPose = pose
                worldPoseInverse = pose.inverse()
            }
        }
        val g = cameraFeedRenderer
        val texCoords = g.quadBuffer
        // Texture coordinates are recomputed and uploaded only when ARCore reports a geometry
        // change.
        if (frame.hasDisplayGeometryChanged()) {
            frame.transformCoordinates2d(
                Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES, g.quadCoords.asFloatBuffer(),
                Coordinates2d.TEXTURE_NORMALIZED, texCoords.asFloatBuffer()
            )
            g.quadBufferMesh.uploadData(texCoords)
        }

        val camera = frame.camera

        if (lastTimestamp < frame.timestamp) {
            lastTimestamp = frame.timestamp

            if (camera.trackingState == TrackingState.TRACKING) {
                // With an anchor, the stored pose is the camera pose in the anchor's frame.
                // Without one, it is the camera's display-oriented pose.
                val pose = anchorOffset?.let {
                    it.worldPoseInverse.compose(camera.displayOrientedPose) ?: camera.displayOrientedPose
                } ?: camera.displayOrientedPose
                // Keyed by the Android camera timestamp, which is what poseAt compares against.
                poseHistory.addLast(frame.androidCameraTimestamp to pose)
                poseHistory.removeFromStart(poseHistory.size() - 500)
                synchronized(poseListeners) {
                    for (listener in poseListeners) {
                        listener(pose)
                    }
                }
            }

            idleCamera.run {
                camera.getViewMatrix(view.data, view.offset)
                // Near and far come from boxScale, and the same projection is copied into the
                // review camera.
                camera.getProjectionMatrix(projection.data, projection.offset, getFovY(), getFovX())
                projection.copyTo(previewCamera.projection)
            }
            anchorOffset?.let {
                // Inverse camera pose composed with the anchor pose, so geometry given in the
                // anchor's frame lands in camera view.
                val pose = camera.displayOrientedPose.inverse().compose(it.worldPose)
                pose.toMatrix(idleCamera.view.data, idleCamera.view.offset)
            }
        }
        // Repeated frames still report the camera's current state.
        return camera.trackingState to camera.trackingFailureReason
    }

    /**
     * If the camera tracks but the anchor does not, the anchor's state is reported with the
     * camera's failure reason. stateListener fires only when either value changes.
     */
    private fun finishRenderFrame(stateAndFailure: Pair<TrackingState, TrackingFailureReason>) {
        val stateAndFailure = stateAndFailure.run {
            if (first == TrackingState.TRACKING) {
                anchorOffset?.let {
                    if (it.anchor.trackingState != TrackingState.TRACKING) {
                        return@run anchorOffset!!.anchor.trackingState to second
                    }
                }
            }
            this
        }
        if (stateAndFailure.first != trackingState || stateAndFailure.second != trackingFailure) {
            trackingState = stateAndFailure.first
            trackingFailure = stateAndFailure.second
            stateListener?.invoke(trackingState, trackingFailure)
        }
    }

    suspend fun addCapture(
        key: String,
        pose: Pose,
        mainPose: Pose,
        bitmap: Bitmap?,
        alignMode: CaptureAlign,
        recompute: Boolean,
    ) {
        // A duplicate key is logged and ignored. The existing capture keeps its pose and bitmap.
        if (captures.entries.containsKey(key)) {
            Log.w("ScanRendering", "Capture $key already exists. Ignoring")
            return
        }
        val capture = TextureSlot(key).apply {
            // The pose fills the model matrix and mainPose the view matrix. Without a bitmap the
            // aspect ratio stays unchanged.
            pose.toMatrix(modelMatrix.data, modelMatrix.offset)
            mainPose.toMatrix(viewMatrix.data, viewMatrix.offset)
            bitmap?.let { updateAspectRatio(it) }
            captureAlign = alignMode
        }

        val items = captures.elements
        // Any slot already stored under the key is also removed from the ordered list, so each key
        // appears in elements once.
        val old = captures.entries.put(key, capture)
        if (old != null) {
            items -= old
        }
        items += capture

        // With recompute false the centroid stays as it was until updateCentroid runs.
        if (recompute) updateCentroid()
    }

    fun removeCaptures(captureIds: Collection<String>) {
        for (key in captureIds) {
            // Unknown ids are skipped. A removed slot leaves both the map and the list, then its
            // texture is closed.
            captures.entries.remove(key).also { if (it != null) captures.elements -= it }?.close()
        }
        updateCentroid()
        // Listeners hear of it only when a removed id was selected.
        if (selectedIds.removeAll(captureIds)) {
            onSelectedCapturesChanged?.invoke(selectedIds)
        }
    }

    /**
     * The mean of the model matrix translations. Captures at x 0 and x 2 give a centroid x of 1,
     * and no captures give null.
     */
    fun updateCentroid() {
        val items = captures.elements
        if (items.isEmpty()) {
            centroid = null
            return
        }
        val acc = vector3(0f, 0f, 0f)
        val m = FloatMatrix()
        // translation column of the pose matrix
        val camX = Vector(m.data, 12)
        for (camera in items) {
            camera.modelMatrix.copyTo(m)
            acc.add(camX, acc)
        }
        acc.scale(1f / items.size)
        centroid = acc
    }

    fun updateCapturePose(captureId: String, pose: Pose, rigPose: Pose?) {
        // An unknown id changes nothing, but the centroid is still recomputed. A null rigPose
        // keeps the old view matrix.
        captures.entries[captureId]?.apply {
            pose.toMatrix(modelMatrix.data, modelMatrix.offset)
            rigPose?.toMatrix(viewMatrix.data, viewMatrix.offset)
        }
        updateCentroid()
    }

    /**
     * These return the near and far planes, not angles: boxScale 1 gives 0.01 and 100.
     */
    override fun getFovY(): Float = boxScale / 100
    override fun getFovX(): Float = boxScale * 100

    /** Alpha of the point cloud, animated by [frameGateB]. */
    var pointCloudAlpha = 1f

    fun hasCapture(captureId: String) = captures.entries.containsKey(captureId)

    /** Tints the capture [captureId] by its alignment. */
    fun setCaptureAlign(captureId: String, align: CaptureAlign) {
        // An unknown id is ignored. Only NotAttempted captures get points drawn.
        captures.entries[captureId]?.captureAlign = align
    }

    /**
     * The render pose closest in time to [timestamp] (nanoseconds), at most half a second away; null when none is.
     * (This was ScanCoroutine's last case.)
     */
    fun poseAt(timestamp: Long): Pose? {
        val history = poseHistory
        var bestPose: Pose? = null
        // 500,000,000 ns is half a second, and a pose must be strictly closer than that to be
        // accepted.
        var bestDiff = 500000000L
        var previousDiff = Long.MAX_VALUE
        // Walk from the newest pose back and stop once the distance starts growing
        for (i in (0 until history.size()).reversed()) {
            val pair = history.get(i)
            val diff = kotlin.math.abs(pair.first - timestamp)
            if (diff < bestDiff) {
                bestPose = pair.second
                bestDiff = diff
            } else if (diff > previousDiff) {
                break
            }
            previousDiff = diff
        }
        if (bestPose == null) Log.w("ScanRendering", "No suitable pose found for timestamp $timestamp")
        // Null when nothing lies within half a second, for example when the history is empty.
        return bestPose
    }

    /** The scene's views: the AR camera while capturing, a free view in review, the crop view. */
    enum class ScanView(val mode: RenderMode) { Capture(RenderMode.Capture), Review(RenderMode.Review), Crop(RenderMode.BoundingBox) }
}
