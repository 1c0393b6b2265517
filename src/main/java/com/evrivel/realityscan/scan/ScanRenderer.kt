/*
 * Drives each GL frame of the scan view. When an ARCore session exists, it updates the session,
 * records tracking poses and takes the camera's view and projection. In scan mode it then replaces
 * the view with a gesture-driven orbit camera. onDrawFrame keeps a fixed order: session update,
 * tracking callback, gesture and bounds deltas, background, then drawLayers into the offscreen
 * framebuffer, which is composited on top. Gesture and bounds state is read and reset inside
 * synchronized blocks on those trackers. addCapture and removeCaptures keep the capture map, the
 * capture list and the centroid in step, while drawLayers reports which captures are visible
 * through onCapturesChanged.
 */
package com.evrivel.realityscan.scan

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import androidx.collection.CircularArray
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evrivel.realityscan.project.data.AlignStatus
import com.google.ar.core.Coordinates2d
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingFailureReason
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.SessionPausedException
import geometry.BoxBounds
import geometry.CloudFilter
import geometry.Vector3
import gl.RenderContext
import kotlin.Pair
import kotlin.math.max
import kotlin.math.min
import render.RendererBase
import renderers.BoundingBoxRenderer
import renderers.CaptureData
import renderers.CaptureRenderer
import renderers.GradientRenderer
import renderers.PointCloudRenderer
import renderers.PreviewRenderer
import scene.AnchorHolder
import scene.VirtualSceneHolder
import camerafeed.CameraFeedHolder
import store.CaptureCollection
import util.checkGlError
import util.getSettings

/**
 * Renders captures, the point cloud, the bounding box and the preview into an offscreen target and composites it
 * over a background. Supports two modes:
 *
 * **Scan mode** ([scanMode]) — virtual orbit camera driven by gestures, gradient background.
 *
 * **Non-scan mode** — shows the AR camera feed as background, the view follows the AR camera.
 */
class ScanRenderer(
    context: Context,
    private val getArSession: () -> Session?,
) : RendererBase(), DefaultLifecycleObserver {

  companion object {
    private const val TAG = "ScanRenderer"

    // Number of camera poses kept in the history.
    private const val MAX_POSE_HISTORY = 500

    /**
     * Ten seconds in nanoseconds. Session update failures inside this window after a logged one
     * are dropped without logging.
     */
    private const val ERROR_LOG_COOLDOWN_NS = 10000000000L

    /**
     * Near and far clip planes handed to ARCore's projection, which works in meters; scan mode
     * reuses the same projection.
     */
    private const val Z_NEAR = 0.01f
    private const val Z_FAR = 500f
  }

  /**
   * Read during orbit updates for panningDisabled.
   */
  private val settings = getSettings(context)

  // Tracks display rotation and viewport size for the AR session.
  private val displayRotation = DisplayRotationHelper(context)

  /**
   * Density lets pending box rotation be turned into density-independent units.
   */
  private val bounds = BoundsTracker(context.resources.displayMetrics.density)
  private val gestures = GestureTracker(context.resources.displayMetrics.density)

  /**
   * Set from the AR camera, the anchor or the orbit camera on each frame, and read by drawLayers.
   */
  private val viewMatrix = FloatArray(16)
  /**
   * Written only after a successful session update; otherwise, scan mode included, it keeps the
   * last value ARCore produced.
   */
  private val projectionMatrix = FloatArray(16)
  private val scratchMatrices = FloatArray(32)

  // Frames since the captures were last sorted.
  private var frameCount = 0L

  // --- Virtual orbit camera state (scan mode) ---
  private var yaw = 0f

  /**
   * Pitch and yaw are in degrees; zoom is the camera's distance along -z and is clamped to
   * 0.1..500.
   */
  private var pitch = 0f
  private var zoom = 1.0f
  /**
   * Pan offsets in view space, applied before the rotations.
   */
  private var offsetX = 0f
  private var offsetY = 0f

  // Throttle for ARCore error logging.
  private var lastErrorLogTime = 0L

  /** Whether the orbit camera is active (scan mode) or the AR camera is used (non-scan mode). */
  var scanMode = false

  /**
   * Passed as the depth-test flag of the preview shader.
   */
  var previewBlend = false

  /**
   * Receives the renderer's own selectedCaptureIds list, which is changed again on later frames.
   */
  var onCapturesChanged: ((captureIds: ArrayList<String>) -> Unit)? = null

  /**
   * Invoked from onDrawFrame when the effective state or the failure reason differs from the last
   * reported pair.
   */
  var onTrackingChanged: ((state: TrackingState, reason: TrackingFailureReason) -> Unit)? = null

  /**
   * All seven must be assigned before the first onDrawFrame or setBounds call; reading one earlier
   * throws UninitializedPropertyAccessException.
   */
  lateinit var virtualSceneRenderer: VirtualSceneHolder
  lateinit var cameraFeedRenderer: CameraFeedHolder
  lateinit var gradientRenderer: GradientRenderer
  lateinit var captureRenderer: CaptureRenderer
  lateinit var pointCloudRenderer: PointCloudRenderer
  lateinit var boundingBoxRenderer: BoundingBoxRenderer
  lateinit var previewRenderer: PreviewRenderer

  // Bitmap images with poses.
  val captures = CaptureCollection()

  // Timestamped camera poses, the oldest ones are dropped.
  val poseHistory = CircularArray<Pair<Long, Pose>>()

  // Captures currently chosen by the renderer, updated every frame.
  private val selectedCaptureIds = ArrayList<String>()
  /**
   * Last reported pair; starting at PAUSED/NONE means a first frame without a session triggers no
   * callback.
   */
  private var trackingState = TrackingState.PAUSED
  private var trackingFailureReason = TrackingFailureReason.NONE

  // Average position of all captures.
  var centroid: Vector3? = null

  // Orbit center taken from the bounding box; takes precedence over [centroid].
  var anchorOffset: Vector3? = null

  // Reference to optional physical anchor.
  var anchorHolder: AnchorHolder? = null

  // Filter passed to the point cloud renderer together with the bounds.
  var cloudFilter: CloudFilter? = null

  // The camera texture has to be handed to the session again after a resume.
  private var cameraTextureNeedsBind = true

  /**
   * The lambdas read the lateinit renderers only when invoked, so the layers can be built before
   * those renderers are assigned.
   */
  val captureLayer = RenderLayers(true) { alpha -> captureRenderer.alpha = alpha }
  val pointCloudLayer = RenderLayers(true) { alpha -> pointCloudRenderer.alpha = alpha }
  val boundingBoxLayer = RenderLayers(false) { alpha -> boundingBoxRenderer.alpha = alpha }
  val previewLayer = RenderLayers(false) { alpha -> previewRenderer.alpha = alpha }

  // Passed to the capture renderer for captures whose alignment was not attempted yet.
  var retryUnattempted = true

  /**
   * Depth-test flag for the point cloud shader.
   */
  var pointCloudDepthTest = true

  /**
   * Registers displayRotation for display changes and forces the camera texture to be handed to
   * the session on the next frame.
   */
  override fun a(owner: LifecycleOwner) {
    displayRotation.displayManager.registerDisplayListener(displayRotation, null)
    cameraTextureNeedsBind = true
  }

  /**
   * Unregisters the display listener registered in a.
   */
  override fun d(owner: LifecycleOwner) {
    displayRotation.displayManager.unregisterDisplayListener(displayRotation)
  }

  override fun onDrawFrame(renderContext: RenderContext) {
    renderContext.clear(1f)

    // Yields the camera's tracking pair. Each early exit (no session, paused session, failed
    // update) reports PAUSED/NONE and leaves the matrices from the previous frame.
    val (currentTrackingState, currentTrackingFailureReason) = run {
      val session = getArSession()
      if (session == null) {
        return@run Pair(TrackingState.PAUSED, TrackingFailureReason.NONE)
      }

      if (cameraTextureNeedsBind) {
        // Must be set before session.update so ARCore writes the camera image into the feed
        // renderer's texture.
        session.setCameraTextureName(cameraFeedRenderer.texture.textureIds[0])
        cameraTextureNeedsBind = false
      }

      // Display geometry is pushed once per viewport change; the flag is cleared afterwards so
      // later frames skip the call.
      if (displayRotation.viewportChanged) {
        session.setDisplayGeometry(
          displayRotation.display.rotation,
          displayRotation.viewportWidth,
          displayRotation.viewportHeight,
        )
        displayRotation.viewportChanged = false
      }

      val frame = try {
        session.update()
      } catch (e: SessionPausedException) {
        Log.w(TAG, "Session update while paused")
        return@run Pair(TrackingState.PAUSED, TrackingFailureReason.NONE)
      } catch (e: Exception) {
        val now = System.nanoTime()
        // Example: failures at 0 s and 4 s log once; a failure at 11 s logs again.
        if ((lastErrorLogTime + ERROR_LOG_COOLDOWN_NS) < now) {
          lastErrorLogTime = now
          Log.e(TAG, "Session update failed", e)
        }
        return@run Pair(TrackingState.PAUSED, TrackingFailureReason.NONE)
      }

      // Runs before the pose and view code below, which read the holder's transforms.
      anchorHolder?.update()

      val camera = frame.camera
      if (camera.trackingState == TrackingState.TRACKING) {
        // Only one pose per camera frame is recorded.
        if (poseHistory.isEmpty() || poseHistory.last.first != frame.androidCameraTimestamp) {
          // With a holder, the pose is stored in the anchor's model space rather than world space.
          val pose = this.anchorHolder?.let { holder ->
            holder.worldToModel.compose(camera.displayOrientedPose)
          } ?: camera.displayOrientedPose
          poseHistory.addLast(Pair(frame.androidCameraTimestamp, pose))
          // One pose is added per new camera frame, so at 501 entries exactly the oldest one is
          // dropped.
          val excess = poseHistory.size() - MAX_POSE_HISTORY
          if (excess > 0) {
            poseHistory.removeFromStart(excess)
          }
        }
      }

      // The anchor branch or scan mode below may overwrite this view matrix.
      camera.getViewMatrix(viewMatrix, 0)
      camera.getProjectionMatrix(projectionMatrix, 0, Z_NEAR, Z_FAR)

      cameraFeedRenderer.let { renderer ->
        if (frame.hasDisplayGeometryChanged()) {
          frame.transformCoordinates2d(
            Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES,
            renderer.quadCoords,
            Coordinates2d.TEXTURE_NORMALIZED,
            renderer.texCoords,
          )
          renderer.texCoordBuffer.set(renderer.texCoords)
        }
      }

      // When a physical anchor is active, the view is taken relative to the anchor.
      this.anchorHolder?.let { holder ->
        val viewPose = camera.displayOrientedPose.inverse()
        // View equals inverse camera pose times modelToWorld, so content in anchor model space
        // lines up with the camera.
        viewPose.compose(holder.modelToWorld).toMatrix(viewMatrix, 0)
      }

      camera.trackingState to camera.trackingFailureReason
    }

    // A tracked camera with a non-tracking anchor reports the anchor's state instead.
    var effectiveState = currentTrackingState
    // Uses the anchor to determine the actual tracking state when available.
    if (effectiveState == TrackingState.TRACKING) {
      val holder = anchorHolder
      val anchor = holder?.anchor
      if (anchor != null && anchor.trackingState != TrackingState.TRACKING) {
        effectiveState = anchor.trackingState
      }
    }
    if (effectiveState != trackingState || currentTrackingFailureReason != trackingFailureReason) {
      trackingState = effectiveState
      trackingFailureReason = currentTrackingFailureReason
      onTrackingChanged?.invoke(effectiveState, currentTrackingFailureReason)
    }

    // Takes over the gesture deltas gathered since the last frame.
    val hasChanged = synchronized(gestures) {
      val rotateX = gestures.rotateDelta.dx
      val rotateY = gestures.rotateDelta.dy
      gestures.rotateDelta.dx = 0f
      gestures.rotateDelta.dy = 0f
      gestures.rotation = Pair(rotateX / gestures.density, rotateY / gestures.density)
      val scale = gestures.scaleDelta.amount
      gestures.scaleDelta.amount = 0f
      gestures.scale = scale / gestures.density
      val panX = gestures.panDelta.dx
      val panY = gestures.panDelta.dy
      gestures.panDelta.dx = 0f
      gestures.panDelta.dy = 0f
      gestures.pan = Pair(panX / gestures.density, panY / gestures.density)
      gestures.rotation != GestureTracker.ZERO || gestures.scale != 0f || gestures.pan != GestureTracker.ZERO
    }

    // Updates the virtual orbit camera when gestures were made.
    if (scanMode && hasChanged) {
      // Zoom changes proportionally: scale 100 dp gives delta 0.4, so zoom 2 becomes 2 - 0.8 =
      // 1.2, then it is clamped to 0.1..500.
      val delta = gestures.scale * 0.004f
      zoom = min(500f, max(0.1f, zoom - delta * zoom))
      // Half a degree per dp of drag.
      yaw -= gestures.rotation.first * 0.5f
      pitch += gestures.rotation.second * 0.5f
      if (!settings.panningDisabled) {
        // Pan scales with zoom so distant views move as fast on screen: 100 dp at zoom 1 moves
        // 0.167 units.
        offsetX -= gestures.pan.first * 0.00167f * zoom
        offsetY += gestures.pan.second * 0.00167f * zoom
      }
    }

    // Rebuilt from identity each frame, replacing the AR view but keeping the AR projection.
    // Points move by minus the orbit center, then yaw, then pitch, then the offset and -zoom.
    if (scanMode) {
      Matrix.setIdentityM(viewMatrix, 0)
      Matrix.translateM(viewMatrix, 0, offsetX, offsetY, -zoom)
      Matrix.rotateM(viewMatrix, 0, -pitch, 1f, 0f, 0f)
      Matrix.rotateM(viewMatrix, 0, yaw, 0f, 1f, 0f)
      val world = anchorOffset ?: centroid
      world?.let {
        Matrix.translateM(viewMatrix, 0, -it.x, -it.y, -it.z)
      }
    }

    // Under the bounds lock, snapshots the view-projection, box center, size and face centers,
    // turns pending input into deltas and returns whether anything changed.
    val updatedBoundingBox = synchronized(bounds) {
      Matrix.multiplyMM(bounds.viewProjection, 0, projectionMatrix, 0, viewMatrix, 0)
      bounds.handleSize = bounds.boundingBox.handleSize
      bounds.boundingBox.center.copyInto(bounds.boxCenter)
      bounds.boundingBox.size.copyInto(bounds.boxSize)
      // Face centers in world space, four floats per face.
      for (face in 0 until 6) {
        val box = bounds.boundingBox
        val offset = face * 4
        // Face centers are written only when handles have a size; otherwise the previous values
        // stay.
        if (box.maxHandleSize > 0f) {
          box.computeFaceMatrix(box.tempMatrix, face)
          // The origin (0,0,0,1) through the face matrix gives the face center in world space.
          box.tempVector.fill(0f, toIndex = 3)
          box.tempVector[3] = 1f
          Matrix.multiplyMV(bounds.facePositions, offset, box.tempMatrix, 0, box.tempVector, 0)
        }
      }
      // pendingDrag holds a face and two values for computeDrag; it is not cleared here, so it is
      // re-evaluated on each frame while set.
      val drag = bounds.pendingDrag
      val dragged = drag?.let {
        val face = it.first
        if (!bounds.computeDrag(it.second, it.third, face)) {
          false
        } else {
          val center = bounds.draggedCenter
          val size = bounds.draggedSize
          // Deltas are relative to the snapshot: center x 0.5 dragged to 0.7 gives 0.2.
          bounds.positionDelta = Vector3(
            center[0] - bounds.boxCenter[0],
            center[1] - bounds.boxCenter[1],
            center[2] - bounds.boxCenter[2],
          )
          bounds.sizeDelta = Vector3(
            size[0] - bounds.boxSize[0],
            size[1] - bounds.boxSize[1],
            size[2] - bounds.boxSize[2],
          )
          true
        }
      }
      // A missing drag or a failed computeDrag yields zero deltas.
      if (dragged != true) {
        bounds.positionDelta = BoundsTracker.ZERO
        bounds.sizeDelta = BoundsTracker.ZERO
      }
      // Rotation is consumed here even if the layer below is disabled, so it is then discarded.
      val rotation = bounds.pendingRotation / bounds.density
      bounds.pendingRotation = 0f
      bounds.rotationDelta = rotation
      // activeFace is what drawLayers highlights; selectionChanged tells the code below whether it
      // just changed.
      val selectionChanged = bounds.activeFace != bounds.selectedFace
      bounds.selectionChanged = selectionChanged
      bounds.activeFace = bounds.selectedFace
      selectionChanged ||
        bounds.positionDelta != BoundsTracker.ZERO ||
        bounds.sizeDelta != BoundsTracker.ZERO ||
        bounds.rotationDelta != 0f
    }

    // Deltas reach the box renderer only while its layer is enabled.
    if (boundingBoxLayer.isEnabled && updatedBoundingBox) {
      boundingBoxRenderer.apply {
        translate(bounds.positionDelta)
        resize(bounds.sizeDelta)
        // Half a degree per density-independent unit, with the sign flipped.
        rotationY += -bounds.rotationDelta * 0.5f
        // A deselected box recenters the orbit camera.
        if (bounds.selectionChanged && bounds.activeFace == null) {
          // getBounds returns the box after the deltas above, so the orbit recenters on its new
          // center.
          anchorOffset = getBounds()?.center
        }
      }
    }

    if (scanMode) {
      gradientRenderer.apply { renderContext.draw(mesh, shader) }
    } else {
      // Draw the camera feed as background regardless of state.
      if (getArSession() != null) {
        val renderer = cameraFeedRenderer
        renderContext.draw(renderer.mesh, renderer.shader)
      }
    }

    // The virtual scene is drawn only when orbiting or when tracking; otherwise the background
    // shows alone.
    if (scanMode || effectiveState == TrackingState.TRACKING) {
      val target = virtualSceneRenderer.framebuffer
      renderContext.setFramebuffer(target)
      // finally restores the default framebuffer even if a layer throws.
      try {
        renderContext.clear(0f)
        drawLayers(renderContext)
      } finally {
        renderContext.setFramebuffer(null)
      }

      val w = virtualSceneRenderer
      // The offscreen color texture is composited over the background.
      w.shader.setTexture(w.framebuffer.colorTexture)
      renderContext.draw(w.mesh, w.shader)
    }
  }

  /** Add or update a capture. If [captureId] already exists, the image is replaced and the pose is updated. */
  fun addCapture(captureId: String, pose: Pose, image: Bitmap, align: AlignStatus) {
    val existing = captures.captureMap[captureId]
    if (existing == null) {
      val data = CaptureData(captureId, pose, image, align)
      val previous = captures.captureMap.put(captureId, data)
      captures.captureList.run {
        previous?.let { remove(it) }
        add(data)
      }
    } else {
      // Existing entries are updated in place, so their position in the list is kept.
      pose.toMatrix(existing.poseMatrix, 0)
      existing.setImage(image)
      existing.align = align
    }
    // The centroid is recomputed over all captures on each add.
    updateCentroid()
  }

  fun removeCapture(captureId: String) {
    removeCaptures(listOf(captureId))
  }

  /**
   * Unknown ids are ignored; removed entries are closed. The callback fires only if one of them
   * was selected.
   */
  fun removeCaptures(captureIds: List<String>) {
    for (captureId in captureIds) {
      val previous = captures.captureMap.remove(captureId)
      previous?.let { captures.captureList.remove(it) }
      previous?.close()
    }
    updateCentroid()
    val changed = selectedCaptureIds.removeAll(captureIds)
    if (changed) {
      onCapturesChanged?.invoke(selectedCaptureIds)
    }
  }

  /**
   * Layers are updated before their visibility is checked, and are drawn in the order preview,
   * point cloud, box, captures.
   */
  fun drawLayers(renderContext: RenderContext) {
    pointCloudLayer.update(renderContext)
    previewLayer.update(renderContext)
    boundingBoxLayer.update(renderContext)
    captureLayer.update(renderContext)

    if (previewLayer.isVisible) {
      val renderer = previewRenderer
      Matrix.multiplyMM(renderer.modelViewProjection, 0, projectionMatrix, 0, viewMatrix, 0)
      val shader = renderer.shader
      shader.setMatrix4("u_ModelViewProjection", renderer.modelViewProjection)
      shader.setDepthTest(previewBlend)
      shader.setFloat(renderer.alpha, "u_Alpha")
      renderContext.draw(renderer.mesh, shader)
    }

    if (pointCloudLayer.isVisible) {
      val renderer = pointCloudRenderer
      Matrix.multiplyMM(renderer.modelViewProjection, 0, projectionMatrix, 0, viewMatrix, 0)
      // The filtered points are shown unless the bounding box is being edited.
      val useFiltered = !boundingBoxLayer.isEnabled
      val shader = renderer.shader
      shader.setMatrix4("u_ModelViewProjection", renderer.modelViewProjection)
      shader.setDepthTest(pointCloudDepthTest)
      shader.setFloat(renderer.alpha, "u_Alpha")
      renderContext.draw(
        if (useFiltered && renderer.hasFilteredPoints) renderer.filteredPointMesh else renderer.pointMesh,
        shader,
      )
    }

    if (boundingBoxLayer.isVisible) {
      val box = boundingBoxRenderer
      // A zero handle limit skips all box drawing.
      if (box.maxHandleSize > 0f) {
        viewMatrix.copyInto(box.viewMatrix, endIndex = 16)
        projectionMatrix.copyInto(box.projectionMatrix, endIndex = 16)
        Matrix.setIdentityM(box.translationMatrix, 0)
        Matrix.translateM(box.translationMatrix, 0, box.center[0], box.center[1], box.center[2])
        Matrix.setRotateM(box.rotationMatrix, 0, box.rotationY, 0f, 1f, 0f)
        Matrix.multiplyMM(box.modelMatrix, 0, box.translationMatrix, 0, box.rotationMatrix, 0)
        // Handle size follows the distance of the box center from the camera.
        Matrix.multiplyMV(box.tempVector, 0, viewMatrix, 0, box.center, 0)
        // Handle size is a fifteenth of the view-space distance: a box 3 m away gets 0.2.
        box.handleSize = Matrix.length(box.tempVector[0], box.tempVector[1], box.tempVector[2]) / 15
        for (face in box.faceOrder) {
          box.computeFaceMatrix(box.tempMatrix, face)
          Matrix.multiplyMM(box.modelViewMatrix, 0, viewMatrix, 0, box.tempMatrix, 0)
          // Element 14 is the face center's view-space z; more negative means farther, so the
          // ascending sort puts far faces first.
          box.faceDepths[face] = box.modelViewMatrix[14]
        }
        // Farthest faces first.
        box.faceOrder.sortWith(compareBy { box.faceDepths[it] })
      }

      val selectedFace = bounds.activeFace
      if (box.maxHandleSize > 0f) {
        val model = box.tempMatrix
        box.modelMatrix.copyInto(model)
        // The box outline is drawn 0.2% larger on each axis than the box size.
        Matrix.scaleM(model, 0, box.size[0] * 1.002f, box.size[1] * 1.002f, box.size[2] * 1.002f)
        val boxShader = box.boxShader
        boxShader.setMatrix4("u_ModelMatrix", model)
        boxShader.setMatrix4("u_ViewMatrix", box.viewMatrix)
        boxShader.setMatrix4("u_ProjMatrix", box.projectionMatrix)
        boxShader.setFloat(box.alpha, "u_Alpha")
        // Culling is off so back faces of the box mesh are drawn too; finally re-enables it even
        // if drawing throws.
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        checkGlError("Failed to disable culling", "glDisable")
        try {
          renderContext.draw(box.boxMesh, boxShader)
        } finally {
          GLES20.glEnable(GLES20.GL_CULL_FACE)
          checkGlError("Failed to enable culling", "glEnable")
        }

        val faceShader = box.faceShader
        faceShader.setMatrix4("u_ViewMatrix", box.viewMatrix)
        faceShader.setMatrix4("u_ProjMatrix", box.projectionMatrix)
        faceShader.setFloat(box.alpha, "u_Alpha")
        box.faceOrder.forEachIndexed { index, face ->
          // The center handle is drawn between the far and the near faces.
          if (index == 3) {
            box.computeFaceMatrix(model, -1)
            // Caps the handle: handleSize 0.4 with a maximum of 0.2 scales it by 0.5.
            if (box.handleSize > box.maxHandleSize) {
              val scale = box.maxHandleSize / box.handleSize
              Matrix.scaleM(model, 0, scale, scale, scale)
            }
            val centerShader = box.centerShader
            centerShader.setMatrix4("u_ModelMatrix", model)
            centerShader.setMatrix4("u_ViewMatrix", box.viewMatrix)
            centerShader.setMatrix4("u_ProjMatrix", box.projectionMatrix)
            centerShader.setVector(
              "u_Color",
              if (selectedFace != -1) BoundingBoxRenderer.COLOR_DEFAULT else BoundingBoxRenderer.COLOR_SELECTED,
            )
            centerShader.setFloat(box.alpha, "u_Alpha")
            renderContext.draw(box.centerMesh, centerShader)
          }
          box.computeFaceMatrix(model, face)
          faceShader.setMatrix4("u_ModelMatrix", model)
          faceShader.setVector(
            "u_Color",
            if (selectedFace != face) BoundingBoxRenderer.COLOR_DEFAULT else BoundingBoxRenderer.COLOR_SELECTED,
          )
          val normals = BoundingBoxRenderer.FACE_NORMALS
          // FACE_NORMALS holds three floats per face. With w = 0 only the box rotation applies,
          // not its translation.
          val normalIndex = face * 3
          box.tempVector[0] = normals[normalIndex + 0]
          box.tempVector[1] = normals[normalIndex + 1]
          box.tempVector[2] = normals[normalIndex + 2]
          box.tempVector[3] = 0f
          Matrix.multiplyMV(box.normal, 0, box.rotationMatrix, 0, box.tempVector, 0)
          faceShader.setNormal(box.normal)
          renderContext.draw(box.faceMesh, faceShader)
        }
      }
    }

    val updated: Boolean
    if (captureLayer.isVisible) {
      frameCount++
      if (frameCount > 60L) {
        frameCount = 0L
        // Orders the captures by their depth in view space.
        captures.captureList.sortWith(compareBy<CaptureData> { capture ->
          val modelMatrix = FloatArray(16)
          capture.getModelMatrix(modelMatrix)
          val viewPosition = FloatArray(4)
          Matrix.multiplyMV(
            viewPosition, 0, viewMatrix, 0,
            floatArrayOf(modelMatrix[12], modelMatrix[13], modelMatrix[14], 1f), 0,
          )
          viewPosition[2]
        })
      }

      var changed = false
      GLES20.glDisable(GLES20.GL_CULL_FACE)
      checkGlError("Failed to disable culling", "glDisable")
      try {
        for (capture in captures) {
          captureRenderer.prepare(viewMatrix, projectionMatrix, capture)
          val captureId = capture.id
          captureRenderer.draw(renderContext, capture, retryUnattempted && capture.align == AlignStatus.NotAttempted)
          // Float.MAX_VALUE from the renderer means the capture was not visible in this draw.
          val distance = captureRenderer.getVisibleDistance()
          val existsPrevious = captureId in selectedCaptureIds
          // Visible captures join the selection and hidden ones leave it; only transitions set
          // changed.
          if (distance < Float.MAX_VALUE && !existsPrevious) {
            selectedCaptureIds.add(captureId)
            changed = true
          } else if (distance == Float.MAX_VALUE && existsPrevious) {
            selectedCaptureIds.remove(captureId)
            changed = true
          }
        }
      } finally {
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        checkGlError("Failed to enable culling", "glEnable")
      }
      updated = changed
    } else {
      // A hidden capture layer empties the selection and reports it once, not on each frame.
      updated = selectedCaptureIds.isNotEmpty()
      if (updated) {
        selectedCaptureIds.clear()
      }
    }

    if (updated) {
      onCapturesChanged?.invoke(selectedCaptureIds)
    }
  }

  /**
   * Resets the box renderer, then applies the box's absolute center, size and rotation; a null box
   * clears the orbit anchor.
   */
  fun setBounds(box: BoxBounds?, updatePointCloud: Boolean) {
    anchorOffset = box?.center
    val renderer = boundingBoxRenderer
    renderer.reset()
    if (box != null) {
      renderer.translate(box.center)
      renderer.resize(box.size)
      renderer.rotationY += box.rotation
    }
    if (updatePointCloud) {
      // The point cloud filter is rebuilt only when requested, from the box and the current
      // cloudFilter.
      pointCloudRenderer.updateFilter(box, cloudFilter)
    }
  }

  /**
   * Averages the translation column of each capture's model matrix: captures at x = 0 and x = 2
   * give x = 1. An empty list sets null, which avoids dividing by zero.
   */
  fun updateCentroid() {
    if (captures.captureList.isEmpty()) {
      centroid = null
      return
    }
    val sum = floatArrayOf(0f, 0f, 0f)
    val modelMatrix = FloatArray(16)
    for (capture in captures) {
      capture.getModelMatrix(modelMatrix)
      sum[0] += modelMatrix[12]
      sum[1] += modelMatrix[13]
      sum[2] += modelMatrix[14]
    }
    val count = captures.captureList.size
    centroid = Vector3(sum[0] / count, sum[1] / count, sum[2] / count)
  }
}
